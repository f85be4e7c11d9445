/*
 * Serves a fixed, in-memory table of the data types the driver reports, one row per type, to a
 * caller that walks the rows with a cursor. The constructor fills the list once. moveToNextRow
 * advances the shared index m_currentIndex, and getMetadata reads one column of the current row
 * into the caller's DataWrapper. closeCursor clears the fetching flag so that the next move
 * restarts at row zero. Column values that do not apply to a type are written as SQL NULL, and
 * getMetadata must follow a moveToNextRow that returned true, because it indexes the list directly
 * with m_currentIndex.
 */
package com.zenbebex.zenbebex.dataengine.metadata;

import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.utilities.DSITypeUtilities;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.dsi.dataengine.utilities.Nullable;
import com.zenbebex.dsi.dataengine.utilities.Searchable;
import com.zenbebex.dsi.dataengine.utilities.TypeUtilities;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;

/**
 *
 * This class acts as the metadata-source for getTypeInfo calls and stores metadata
 * about all supported data types in an ArrayList
 */
public class BQTypeInfoMetadataSource implements IMetadataSource{


    /**
     * ArrayList to store type information of all supported data types
     */
    ArrayList<TypeInfo> m_dataTypes = new ArrayList<>();

    /**
     * Index indicating the current row which is being fetched
     */
    private int m_currentIndex = 0;

    /**
     * Whether the first row of the result has already been fetched
     */
    private boolean m_isFetching = false;

    private final ILogger m_logger;


    /**
     * The logger is stored before initializeDataTypes runs because that method logs through
     * m_logger.
     */
    public BQTypeInfoMetadataSource(final ILogger i_logger) {
        LogUtilities.logFunctionEntrance(i_logger, i_logger);
        m_logger = i_logger;
        initializeDataTypes();
    }

    /**
     * Builds nine rows in the order they are returned. Each starts from the TypeInfo constructor
     * defaults and overrides only the fields that differ for that type.
     */
    private void initializeDataTypes() {
        LogUtilities.logFunctionEntrance(m_logger);
        //VARCHAR
        TypeInfo varChar = new TypeInfo(Types.VARCHAR, "STRING", 65535);
        // String literals are quoted with a single quote on both sides; types left at the null
        // default report no quoting.
        varChar.m_literalPrefix = "'";
        varChar.m_literalSuffix = "'";
        // "max length" is reported as CREATE_PARAM, telling clients that the type name takes a
        // length argument.
        varChar.m_createParams = "max length";
        varChar.m_caseSensitive = true;
        m_dataTypes.add(varChar);

        //BOOLEAN
        TypeInfo bool = new TypeInfo(Types.BOOLEAN, "BOOL", 1);
        // Replaces the constructor default of Searchable.SEARCHABLE; the SEARCHABLE column reports
        // the ordinal of this value.
        bool.m_searchable = Searchable.PREDICATE_BASIC;
        m_dataTypes.add(bool);

        //DOUBLE
        TypeInfo doubleTypeInfo = new TypeInfo(Types.DOUBLE, "FLOAT64", 15);
        doubleTypeInfo.m_searchable = Searchable.PREDICATE_BASIC;
        // The constructor default is true, so numeric types must clear it explicitly for
        // UNSIGNED_ATTRIBUTE to report 0 (signed).
        doubleTypeInfo.m_unsignedAttr = false;
        m_dataTypes.add(doubleTypeInfo);

        //BIGINT
        TypeInfo bigInt = new TypeInfo(Types.BIGINT, "INT64", 19);
        bigInt.m_searchable = Searchable.PREDICATE_BASIC;
        bigInt.m_unsignedAttr = false;
        m_dataTypes.add(bigInt);

        //DATE
        TypeInfo date = new TypeInfo(Types.DATE, "DATE", 10);
        // DATE, TIME, DATETIME, TIMESTAMP and BYTES literals are quoted like strings.
        date.m_literalPrefix = "\'";
        date.m_literalSuffix = "\'";
        m_dataTypes.add(date);

        //TIME
        TypeInfo time = new TypeInfo(Types.TIME, "TIME", 15);
        time.m_literalPrefix = "\'";
        time.m_literalSuffix = "\'";
        m_dataTypes.add(time);

        //DATETIME
        TypeInfo dateTime = new TypeInfo(Types.VARCHAR, "DATETIME", 26);
        // DATETIME carries the Types.VARCHAR code, so every code-based branch in getMetadata
        // treats it as character data. For example, MINIMUM_SCALE and MAXIMUM_SCALE yield NULL for
        // it, while TIMESTAMP, with the same column size 26, yields 0.
        dateTime.m_literalPrefix = "\'";
        dateTime.m_literalSuffix = "\'";
        m_dataTypes.add(dateTime);

        //TIMESTAMP
        TypeInfo timeStamp = new TypeInfo(Types.TIMESTAMP, "TIMESTAMP", 26);
        timeStamp.m_literalPrefix = "\'";
        timeStamp.m_literalSuffix = "\'";
        m_dataTypes.add(timeStamp);


        //VARBINARY
        TypeInfo binary = new TypeInfo(Types.VARBINARY, "BYTES", 65535);
        binary.m_literalPrefix = "\'";
        binary.m_literalSuffix = "\'";
        // BYTES shares VARCHAR's column size of 65535 and its "max length" create parameter.
        binary.m_createParams = "max length";
        m_dataTypes.add(binary);
    }

    /**
     * The cursor flag is the only state to reset. The type list is kept, so a later moveToNextRow
     * starts over at the first row.
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
        closeCursor();
    }

    @Override
    public void closeCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
        // With the flag cleared, the next moveToNextRow sets the index to 0 instead of
        // incrementing it.
        m_isFetching = false;
    }

    /**
     * Reads the field selected by i_columnTag from the row at m_currentIndex. String columns go
     * through outputVarCharStringData with the caller's offset and size, and its truncation flag
     * is returned. Every other column returns false.
     */
    @Override
    public boolean getMetadata(final MetadataSourceColumnTag i_columnTag,
                               final long i_bufferOffset,
                               final long i_bufferSize,
                               final DataWrapper i_output) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, i_columnTag, i_bufferOffset, i_bufferSize);
        boolean valueTruncation = false;
        switch (i_columnTag) {
            case DATA_TYPE_NAME: {
              valueTruncation = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName,
                                            i_output, i_bufferOffset,i_bufferSize);
                break;
            }
            case DATA_TYPE: {
                i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_sqlType);
                break;
            }
            case COLUMN_SIZE: {
                i_output.setInteger(m_dataTypes.get(m_currentIndex).m_columnSize);
                break;
            }
            case LITERAL_PREFIX: {
                valueTruncation = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalPrefix
                                            ,i_output, i_bufferOffset, i_bufferSize);
                break;
            }
            case LITERAL_SUFFIX: {
                valueTruncation = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalSuffix,
                                            i_output,i_bufferOffset,i_bufferSize);
                break;
            }
            case CREATE_PARAM: {
                valueTruncation = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_createParams,
                                            i_output,i_bufferOffset,i_bufferSize);
                break;
            }
            case NULLABLE: {
                // The value written is the enum constant's declaration position, so reordering the
                // constants of Nullable changes what clients receive.
                i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_nullable.ordinal());
                break;
            }
            case CASE_SENSITIVE: {
                // The boolean is reported as a small integer, 1 for case-sensitive and 0
                // otherwise; only the STRING row sets it.
                if (m_dataTypes.get(m_currentIndex).m_caseSensitive) {
                    i_output.setSmallInt(1);
                } else {
                    i_output.setSmallInt(0);
                }
                break;
            }
            case SEARCHABLE: {
                // As with NULLABLE, the code sent is the Searchable constant's ordinal.
                i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_searchable.ordinal());
                break;
            }
            case UNSIGNED_ATTRIBUTE: {
                TypeInfo curDataType = m_dataTypes.get(m_currentIndex);
                // Signedness is reported only for types that TypeUtilities classes as numeric. For
                // all others NULL is written, so the constructor's default true never reaches a
                // client for a non-numeric row.
                if (TypeUtilities.isApproximateNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isExactNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isIntegerType(curDataType.m_sqlType)) {
                    if (m_dataTypes.get(m_currentIndex).m_unsignedAttr == true) {
                        i_output.setSmallInt(1);
                    } else {
                        i_output.setSmallInt(0);
                    }
                } else {
                    i_output.setNull(Types.SMALLINT);
                }
                break;
            }
            case FIXED_PREC_SCALE: {
                // Unlike the other flags, this one is written as a boolean; every row keeps the
                // constructor default of false.
                i_output.setBoolean(m_dataTypes.get(m_currentIndex).m_fixedPrecScale);
                break;
            }
            case AUTO_UNIQUE: {
                TypeInfo curDataType = m_dataTypes.get(m_currentIndex);
                if (TypeUtilities.isApproximateNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isExactNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isIntegerType(curDataType.m_sqlType)) {
                    // -1 is the "not applicable" marker from the constructor. No row overrides it,
                    // so AUTO_UNIQUE comes out NULL even for numeric types.
                    if (-1 == m_dataTypes.get(m_currentIndex).m_autoUnique) {
                        i_output.setNull(Types.SMALLINT);
                    } else {
                        i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_autoUnique);
                    }
                } else {
                    i_output.setNull(Types.SMALLINT);
                }
                break;
            }
            case LOCAL_TYPE_NAME: {
                // There is no separate localized name; the same m_typeName as DATA_TYPE_NAME is
                // returned.
                valueTruncation = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName,
                                                i_output,i_bufferOffset,i_bufferSize);
                break;
            }
            case MINIMUM_SCALE: {
                TypeInfo curDataType = m_dataTypes.get(m_currentIndex);
                // Scale is reported for exact numeric, integer, TIME, TIMESTAMP and BIT codes;
                // other types get NULL. No row overrides m_minScale or m_maxScale, so qualifying
                // types report 0.
                if (TypeUtilities.isExactNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isIntegerType(curDataType.m_sqlType) ||
                        Types.TIME == curDataType.m_sqlType ||
                        Types.TIMESTAMP == curDataType.m_sqlType ||
                        Types.BIT == curDataType.m_sqlType) {
                    i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_minScale);
                } else {
                    i_output.setNull(Types.SMALLINT);
                }
                break;
            }
            case MAXIMUM_SCALE: {
                TypeInfo curDataType = m_dataTypes.get(m_currentIndex);
                if (TypeUtilities.isExactNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isIntegerType(curDataType.m_sqlType) ||
                        Types.TIME == curDataType.m_sqlType ||
                        Types.TIMESTAMP == curDataType.m_sqlType ||
                        Types.BIT == curDataType.m_sqlType) {
                    i_output.setSmallInt(m_dataTypes.get(m_currentIndex).m_maxScale);
                } else {
                    i_output.setNull(Types.SMALLINT);
                }
                break;
            }
            case SQL_DATA_TYPE: {
                // The verbose type is computed from the stored concise code rather than kept in
                // TypeInfo.
                final short sqlDataType = TypeUtilities.getVerboseTypeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType);
                i_output.setSmallInt(sqlDataType);
                break;
            }
            case SQL_DATETIME_SUB: {
                final short sqlDateTimeSub = TypeUtilities.getIntervalCodeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType);
                // A zero interval code means the type has no datetime subcode, and it is reported
                // as NULL rather than 0.
                if (0 == sqlDateTimeSub) {
                    i_output.setNull(Types.SMALLINT);
                } else {
                    i_output.setSmallInt(sqlDateTimeSub);
                }
                break;
            }
            case NUM_PREC_RADIX: {
                TypeInfo curDataType = m_dataTypes.get(m_currentIndex);
                // Approximate numeric types report binary precision (radix 2), exact and integer
                // types report decimal (radix 10), and all others get NULL.
                if (TypeUtilities.isApproximateNumericType(curDataType.m_sqlType)) {
                    i_output.setInteger(2);
                } else if (TypeUtilities.isExactNumericType(curDataType.m_sqlType) ||
                        TypeUtilities.isIntegerType(curDataType.m_sqlType)) {
                    i_output.setInteger(10);
                } else {
                    i_output.setNull(Types.INTEGER);
                }
                break;
            }
            case INTERVAL_PRECISION: {
                i_output.setNull(Types.SMALLINT);
                break;
            }
            case USER_DATA_TYPE: {
                i_output.setSmallInt(0);
                break;
            }
            default:
                // Any tag not handled above raises a general error that carries the tag's name.
                throw
                    BQDriver.s_BQMessages.createGeneralException(BQMessageKey.METADATA_COLUMN_NOT_FOUND_ERR.name(),
                                                                    new String[] {i_columnTag.toString()});
        }
        return valueTruncation;
    }

    @Override
    public boolean hasMoreRows() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Compares the index after the current one with the list size. With nine rows, index 7
        // gives 8 < 9 (true) and index 8 gives false. Before the first move the index is 0, so
        // this reports true.
        return m_currentIndex + 1 < m_dataTypes.size();
    }

    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call after construction or closeCursor positions on row 0; each later call
        // advances by one. With nine rows, the ninth call reaches index 8 and the tenth reaches 9
        // and returns false.
        if (m_isFetching) {
            m_currentIndex++;
        } else {
            m_isFetching = true;
            m_currentIndex = 0;
        }
        if (m_currentIndex < m_dataTypes.size()) {
            return true;
        }
        return false;
    }

    /**
     * This class stores the metadata of a data type
     */
    private static class TypeInfo {
        public String m_typeName;                  // The data-source name for the data type
        public int m_sqlType;                      // The SQL_TYPE code for the type
        public int m_columnSize;                   // The max (n) for precision-specifiable types
        public String m_literalPrefix;             // The prefix string used to quote a literal of the type
        public String m_literalSuffix;             // The suffix string used to quote a literal of the type
        public String m_createParams;              // The parameters passed with type name in create statement
        public Nullable m_nullable;                // Determines whether the value is nullable or not
        public boolean m_caseSensitive;            // Boolean value which determines if the data type case sensitive or not
        public Searchable m_searchable;            // Value specifying how this value can be used in where clause
        public boolean m_unsignedAttr;             // Boolean value determining if the column is unsigned (TRUE) or signed (FALSE)
        public boolean m_fixedPrecScale;           // Boolean value which tells you if the value has a fixed precision and scale
        public short m_autoUnique;                 // Auto-increment flag; -1 means not applicable
        public short m_minScale;                   // The minimum scale of the column
        public short m_maxScale;                   // The maximum scale of the column

        /**
         * Every column not passed in starts at a default: nullable, fully searchable, unsigned, no
         * literal quoting or create parameters, auto-unique -1 (reported as NULL) and scale 0.
         * initializeDataTypes overrides these per type.
         */
        public TypeInfo(final int i_sqlType,
                        final String i_typeName,
                        final int i_columnSize)
        {
            m_sqlType = i_sqlType;
            m_typeName = i_typeName;
            m_columnSize = i_columnSize;
            m_literalPrefix = null;
            m_literalSuffix = null;
            m_createParams = null;
            m_nullable = Nullable.NULLABLE;
            m_caseSensitive = false;
            m_searchable = Searchable.SEARCHABLE;
            // Only read for types that getMetadata treats as numeric; those rows set it to false.
            m_unsignedAttr = true;
            m_fixedPrecScale = false;
            m_autoUnique = -1;
            m_minScale = 0;
            m_maxScale = 0;
        }
    }



}
