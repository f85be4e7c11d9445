package com.zenbebex.dsi.dataengine.utilities;

import java.sql.Types;

/**
 * Classifies java.sql.Types codes and gives their ODBC verbose type and datetime subcode.
 */
public final class TypeUtilities
{
    /** ODBC's verbose type of the datetime types. */
    private static final short SQL_DATETIME = 9;

    /**
     * No instances are made; the class holds static methods only.
     */
    private TypeUtilities()
    {
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return True for FLOAT, REAL and DOUBLE.
     */
    public static boolean isApproximateNumericType(int in_type)
    {
        return Types.FLOAT == in_type || Types.REAL == in_type || Types.DOUBLE == in_type;
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return True for NUMERIC and DECIMAL.
     */
    public static boolean isExactNumericType(int in_type)
    {
        return Types.NUMERIC == in_type || Types.DECIMAL == in_type;
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return True for TINYINT, SMALLINT, INTEGER and BIGINT.
     */
    public static boolean isIntegerType(int in_type)
    {
        return Types.TINYINT == in_type || Types.SMALLINT == in_type || Types.INTEGER == in_type
            || Types.BIGINT == in_type;
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return SQL_DATETIME (9) for DATE, TIME and TIMESTAMP; the code itself otherwise.
     */
    public static short getVerboseTypeFromConciseType(int in_type)
    {
        // DATE, TIME and TIMESTAMP have non-zero subcodes and map to 9; any other code is cast to
        // short and returned, e.g. Types.INTEGER 4 gives 4.
        return (0 != getIntervalCodeFromConciseType(in_type)) ? SQL_DATETIME : (short) in_type;
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return The datetime subcode: 1 for DATE, 2 for TIME, 3 for TIMESTAMP; 0 otherwise.
     */
    public static short getIntervalCodeFromConciseType(int in_type)
    {
        switch (in_type)
        {
            // The subcodes 1, 2, 3 match ODBC's SQL_CODE_DATE, SQL_CODE_TIME and
            // SQL_CODE_TIMESTAMP.
            case Types.DATE: return 1;
            case Types.TIME: return 2;
            case Types.TIMESTAMP: return 3;
            default: return 0;
        }
    }
}
