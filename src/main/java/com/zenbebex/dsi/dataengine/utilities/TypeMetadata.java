package com.zenbebex.dsi.dataengine.utilities;

/**
 * The SQL type of a column or parameter (a java.sql.Types code) and its names.
 */
public class TypeMetadata
{
    private final short m_type;
    /**
     * Both names are mutable and start null; only the type code is fixed at creation.
     */
    private String m_typeName;
    private String m_localTypeName;

    private TypeMetadata(short in_type)
    {
        m_type = in_type;
    }

    /**
     * @param in_type A java.sql.Types code.
     * @return The metadata of that type.
     */
    public static TypeMetadata createTypeMetadata(short in_type)
    {
        // Every call makes a new instance, so naming one never affects another with the same code.
        return new TypeMetadata(in_type);
    }

    /**
     * @return The java.sql.Types code.
     */
    public short getType()
    {
        return m_type;
    }

    /**
     * @return The data source's name of the type.
     */
    public String getTypeName()
    {
        return m_typeName;
    }

    /**
     * @param in_typeName The data source's name of the type.
     */
    public void setTypeName(String in_typeName)
    {
        m_typeName = in_typeName;
    }

    /**
     * @return The localized name of the type.
     */
    public String getLocalTypeName()
    {
        return m_localTypeName;
    }

    /**
     * @param in_localTypeName The localized name of the type.
     */
    public void setLocalTypeName(String in_localTypeName)
    {
        m_localTypeName = in_localTypeName;
    }
}
