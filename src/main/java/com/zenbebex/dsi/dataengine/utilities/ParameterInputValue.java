package com.zenbebex.dsi.dataengine.utilities;

/**
 * A parameter's metadata and the value set for it: a Boolean, Short, Integer, Long, Float, Double,
 * BigDecimal, String, byte[], java.sql.Date, Time or Timestamp, or null for NULL.
 */
public class ParameterInputValue
{
    private final ParameterMetadata m_metadata;
    /**
     * The reference is kept as given, so a caller changing a byte[] afterwards changes this value
     * too.
     */
    private final Object m_value;

    /**
     * @param in_metadata The parameter's metadata.
     * @param in_value    The value, null for NULL.
     */
    public ParameterInputValue(ParameterMetadata in_metadata, Object in_value)
    {
        m_metadata = in_metadata;
        m_value = in_value;
    }

    /**
     * @return The parameter's metadata.
     */
    public ParameterMetadata getMetadata()
    {
        return m_metadata;
    }

    /**
     * @return The value, null for NULL.
     */
    public Object getValue()
    {
        return m_value;
    }

    /**
     * @return True when the value is NULL.
     */
    public boolean isNull()
    {
        // An empty String or empty byte array is a value, not NULL.
        return null == m_value;
    }
}
