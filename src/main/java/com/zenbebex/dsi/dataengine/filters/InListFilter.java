package com.zenbebex.dsi.dataengine.filters;

import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;

/**
 * A column's value must be one of a list, ignoring case, as with the table types of getTables.
 */
public class InListFilter implements IFilter
{
    private final MetadataSourceColumnTag m_columnTag;
    private final String[] m_values;

    /**
     * @param in_columnTag The column.
     * @param in_values    The values that pass.
     */
    public InListFilter(MetadataSourceColumnTag in_columnTag, String[] in_values)
    {
        m_columnTag = in_columnTag;
        // Copied so that later changes to the caller's array do not change the filter.
        m_values = in_values.clone();
    }

    @Override
    public MetadataSourceColumnTag getColumnTag()
    {
        return m_columnTag;
    }

    @Override
    public boolean filter(DataWrapper in_value)
    {
        // An empty list lets nothing pass, and NULL never passes. Values are compared as text
        // ignoring case, so "table" matches "TABLE".
        for (String value : m_values)
        {
            if (!in_value.isNull() && in_value.getObject().toString().equalsIgnoreCase(value))
            {
                return true;
            }
        }
        return false;
    }
}
