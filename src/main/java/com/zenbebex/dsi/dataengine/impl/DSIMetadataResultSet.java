/*
 * Presents an IMetadataSource as a forward-only result set. The constructor turns each column
 * triple into nullable ColumnMetadata and stores its source tag at the same index, so getData maps
 * a column position straight to a tag. Moving forward pulls rows from the source until one passes
 * every filter, with filters reading their values from the source by tag. The row count is
 * unknown, and closing the cursor is passed on to the source.
 */
package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.dsi.dataengine.utilities.Nullable;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata source read as a result set: each column is bound to a source column or, where
 * none fits, is always NULL; rows that fail a filter are skipped.
 */
public class DSIMetadataResultSet extends DSISimpleResultSet
{
    private final ArrayList<ColumnMetadata> m_columns = new ArrayList<>();
    /**
     * Parallel to m_columns: index i holds the source tag of column i, or null when that column is
     * always NULL.
     */
    private final List<MetadataSourceColumnTag> m_tags = new ArrayList<>();
    private final IMetadataSource m_source;
    private final List<IFilter> m_filters;

    /**
     * @param in_columns The columns as name, java.sql.Types code and source column (null for
     *                   none) triples.
     * @param in_source  The metadata source.
     * @param in_filters The filters every row must pass.
     */
    public DSIMetadataResultSet(Object[][] in_columns, IMetadataSource in_source, List<IFilter> in_filters)
    {
        for (Object[] column : in_columns)
        {
            // column[1] must be a boxed Integer; it is unboxed and narrowed to the short code
            // TypeMetadata takes, so any other element type throws ClassCastException here.
            ColumnMetadata metadata = new ColumnMetadata(TypeMetadata.createTypeMetadata((short) (int) column[1]));
            metadata.setName((String) column[0]);
            metadata.setNullable(Nullable.NULLABLE);
            m_columns.add(metadata);
            m_tags.add((MetadataSourceColumnTag) column[2]);
        }
        m_source = in_source;
        m_filters = in_filters;
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public boolean getData(int in_column, long in_offset, long in_maxSize, DataWrapper out_data) throws ErrorException
    {
        out_data.clear();
        MetadataSourceColumnTag tag = m_tags.get(in_column);
        // A null tag short-circuits to false with out_data left NULL by the clear; otherwise the
        // source fills the value and says whether more remains.
        return (null != tag) && m_source.getMetadata(tag, in_offset, in_maxSize, out_data);
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        return m_source.hasMoreRows();
    }

    @Override
    public boolean hasRowCount()
    {
        return false;
    }

    @Override
    public long getRowCount()
    {
        return -1;
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        // Skipped rows do not advance the base class's row number, which moved once for this call.
        while (m_source.moveToNextRow())
        {
            if (passesFilters())
            {
                return true;
            }
        }
        return false;
    }

    private boolean passesFilters() throws ErrorException
    {
        DataWrapper value = new DataWrapper();
        for (IFilter filter : m_filters)
        {
            // Cleared on each pass so a source that writes nothing for a tag leaves NULL, not the
            // previous filter's value.
            value.clear();
            m_source.getMetadata(filter.getColumnTag(), 0, Long.MAX_VALUE, value);
            if (!filter.filter(value))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void doCloseCursor()
    {
        m_source.closeCursor();
    }
}
