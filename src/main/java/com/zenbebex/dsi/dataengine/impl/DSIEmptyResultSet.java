/*
 * Gives a result set with no columns and no rows whose row count is known to be zero, relying on
 * DSISimpleResultSet for row numbering.
 */
package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;

import java.util.ArrayList;

/**
 * A result set with no columns and no rows.
 */
public class DSIEmptyResultSet extends DSISimpleResultSet
{
    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        // A new list on each call, so a caller that adds to it changes nothing here.
        return new ArrayList<>();
    }

    @Override
    public boolean getData(int in_column, long in_offset, long in_maxSize, DataWrapper out_data)
    {
        // Cleared so a caller reading the wrapper sees NULL rather than a value left from an
        // earlier read.
        out_data.clear();
        return false;
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public long getRowCount()
    {
        return 0;
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        return false;
    }

    @Override
    protected void doCloseCursor()
    {
    }
}
