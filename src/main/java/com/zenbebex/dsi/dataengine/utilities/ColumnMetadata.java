package com.zenbebex.dsi.dataengine.utilities;

/**
 * The description of a result column.
 */
public class ColumnMetadata
{
    /**
     * Required and fixed at construction; every other field can be set later.
     */
    private final TypeMetadata m_typeMetadata;
    /**
     * Catalog, schema, table, name and label stay null until set.
     */
    private String m_catalogName;
    private String m_schemaName;
    private String m_tableName;
    private String m_name;
    private String m_label;
    /**
     * 0 until set; the two flags below are false until set.
     */
    private long m_columnLength;
    private boolean m_autoUnique;
    private boolean m_caseSensitive;
    /**
     * Defaults until set: nullability unknown, searchable in a WHERE clause, and read-only.
     */
    private Nullable m_nullable = Nullable.UNKNOWN;
    private Searchable m_searchable = Searchable.SEARCHABLE;
    private Updatable m_updatable = Updatable.READ_ONLY;

    /**
     * @param in_typeMetadata The column's type.
     * @throws NullPointerException When the type is null.
     */
    public ColumnMetadata(TypeMetadata in_typeMetadata) throws NullPointerException
    {
        // Checked here so a null type fails at construction, with the parameter name as the
        // message.
        if (null == in_typeMetadata)
        {
            throw new NullPointerException("in_typeMetadata");
        }
        m_typeMetadata = in_typeMetadata;
    }

    /** @return The column's type. */
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    /** @return The catalog of the column's table. */
    public String getCatalogName()
    {
        return m_catalogName;
    }

    /** @param in_catalogName The catalog of the column's table. */
    public void setCatalogName(String in_catalogName)
    {
        m_catalogName = in_catalogName;
    }

    /** @return The schema of the column's table. */
    public String getSchemaName()
    {
        return m_schemaName;
    }

    /** @param in_schemaName The schema of the column's table. */
    public void setSchemaName(String in_schemaName)
    {
        m_schemaName = in_schemaName;
    }

    /** @return The column's table. */
    public String getTableName()
    {
        return m_tableName;
    }

    /** @param in_tableName The column's table. */
    public void setTableName(String in_tableName)
    {
        m_tableName = in_tableName;
    }

    /** @return The column's name. */
    public String getName()
    {
        return m_name;
    }

    /** @param in_name The column's name. */
    public void setName(String in_name)
    {
        // While no label is set, changing the name also changes the label.
        m_name = in_name;
    }

    /** @return The column's label, its name when none is set. */
    public String getLabel()
    {
        // With no label the name is returned; setLabel(null) restores that, and with both unset it
        // returns null.
        return (null == m_label) ? m_name : m_label;
    }

    /** @param in_label The column's label. */
    public void setLabel(String in_label)
    {
        m_label = in_label;
    }

    /** @return The most characters or bytes of a value. */
    public long getColumnLength()
    {
        return m_columnLength;
    }

    /** @param in_columnLength The most characters or bytes of a value. */
    public void setColumnLength(long in_columnLength)
    {
        m_columnLength = in_columnLength;
    }

    /** @return Whether the column numbers rows by itself. */
    public boolean isAutoUnique()
    {
        return m_autoUnique;
    }

    /** @param in_autoUnique Whether the column numbers rows by itself. */
    public void setAutoUnique(boolean in_autoUnique)
    {
        m_autoUnique = in_autoUnique;
    }

    /** @return Whether the column's values compare case-sensitively. */
    public boolean isCaseSensitive()
    {
        return m_caseSensitive;
    }

    /** @param in_caseSensitive Whether the column's values compare case-sensitively. */
    public void setCaseSensitive(boolean in_caseSensitive)
    {
        m_caseSensitive = in_caseSensitive;
    }

    /** @return Whether the column takes NULL. */
    public Nullable getNullable()
    {
        return m_nullable;
    }

    /** @param in_nullable Whether the column takes NULL. */
    public void setNullable(Nullable in_nullable)
    {
        m_nullable = in_nullable;
    }

    /** @return How the column can be used in a WHERE clause. */
    public Searchable getSearchable()
    {
        return m_searchable;
    }

    /** @param in_searchable How the column can be used in a WHERE clause. */
    public void setSearchable(Searchable in_searchable)
    {
        m_searchable = in_searchable;
    }

    /** @return Whether the column can be written. */
    public Updatable getUpdatable()
    {
        return m_updatable;
    }

    /** @param in_updatable Whether the column can be written. */
    public void setUpdatable(Updatable in_updatable)
    {
        m_updatable = in_updatable;
    }
}
