package com.zenbebex.dsi.dataengine.impl;

/**
 * The number of rows a statement changed.
 */
public class DSISimpleRowCountResult
{
    /**
     * Fixed at construction and returned exactly as given; no range is checked.
     */
    private final long m_rowCount;

    /**
     * @param in_rowCount The number of rows changed.
     */
    public DSISimpleRowCountResult(long in_rowCount)
    {
        m_rowCount = in_rowCount;
    }

    /**
     * @return The number of rows changed.
     */
    public long getRowCount()
    {
        return m_rowCount;
    }
}
