package com.zenbebex.dsi.dataengine.utilities;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Holds one value and its java.sql.Types code; null for NULL.
 */
public class DataWrapper
{
    /**
     * Setters narrow by cast and keep the low bits: setSmallInt(40000) stores -25536, and
     * setInteger and setBigInt cut likewise to 32 and 64 bits.
     */
    private Object m_value;
    /**
     * Starts as NULL of no type, the same state clear() leaves.
     */
    private int m_type = Types.NULL;

    /**
     * Forgets the value: it is NULL of no type.
     */
    public void clear()
    {
        set(Types.NULL, null);
    }

    /**
     * Every setter and clear() go through here, so type and value always change together.
     */
    private void set(int in_type, Object in_value)
    {
        m_type = in_type;
        m_value = in_value;
    }

    /** @param in_type The type of the NULL value. */
    public void setNull(int in_type)
    {
        set(in_type, null);
    }

    /** @param in_value A BIGINT value. */
    public void setBigInt(BigInteger in_value)
    {
        set(Types.BIGINT, in_value.longValue());
    }

    /** @param in_value A BOOLEAN value. */
    public void setBoolean(boolean in_value)
    {
        set(Types.BOOLEAN, in_value);
    }

    /** @param in_value A DOUBLE value. */
    public void setDouble(double in_value)
    {
        set(Types.DOUBLE, in_value);
    }

    /** @param in_value A SMALLINT value. */
    public void setSmallInt(int in_value)
    {
        set(Types.SMALLINT, (short) in_value);
    }

    /** @param in_value An INTEGER value. */
    public void setInteger(long in_value)
    {
        set(Types.INTEGER, (int) in_value);
    }

    /** @param in_value A VARCHAR value. */
    public void setVarChar(String in_value)
    {
        set(Types.VARCHAR, in_value);
    }

    /** @param in_value A VARBINARY value. */
    public void setVarBinary(byte[] in_value)
    {
        set(Types.VARBINARY, in_value);
    }

    /** @param in_value A DATE value. */
    public void setDate(Date in_value)
    {
        set(Types.DATE, in_value);
    }

    /** @param in_value A TIME value. */
    public void setTime(Time in_value)
    {
        set(Types.TIME, in_value);
    }

    /** @param in_value A TIMESTAMP value. */
    public void setTimestamp(Timestamp in_value)
    {
        set(Types.TIMESTAMP, in_value);
    }

    /** @return The java.sql.Types code of the value. */
    public int getType()
    {
        return m_type;
    }

    /** @return True when the value is NULL. */
    public boolean isNull()
    {
        // Tests the value, not the type: setNull(Types.VARCHAR) or setVarChar(null) is NULL yet
        // keeps the type VARCHAR.
        return null == m_value;
    }

    /**
     * @return The value: a Long, Boolean, Double, Short, Integer, String, byte[], java.sql.Date,
     *         Time or Timestamp; null for NULL.
     */
    public Object getObject()
    {
        return m_value;
    }
}
