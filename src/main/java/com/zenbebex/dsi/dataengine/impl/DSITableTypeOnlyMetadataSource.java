/*
 * Serves the two fixed table types as a metadata source, one row each, with m_currentIndex as the
 * cursor: -1 before the first row, 0 or 1 on a row, and 2 once past the end. Only the TABLE_TYPE
 * tag yields a value; any other tag gives a VARCHAR NULL. close and closeCursor both rewind to -1,
 * so the rows can be read again.
 */
package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.utilities.DSITypeUtilities;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;

/**
 * The table types: one row for each, in the TABLE_TYPE column.
 */
public class DSITableTypeOnlyMetadataSource implements IMetadataSource
{
    private static final String[] TABLE_TYPES = { "TABLE", "VIEW" };

    private final ILogger m_logger;
    private int m_currentIndex = -1;

    /**
     * @param in_logger The statement's logger.
     */
    public DSITableTypeOnlyMetadataSource(ILogger in_logger)
    {
        m_logger = in_logger;
    }

    @Override
    public void close()
    {
        closeCursor();
    }

    @Override
    public void closeCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        m_currentIndex = -1;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxSize, DataWrapper out_data)
    {
        String value = (MetadataSourceColumnTag.TABLE_TYPE == in_column) ? TABLE_TYPES[m_currentIndex] : null;
        return DSITypeUtilities.outputVarCharStringData(value, out_data, in_offset, in_maxSize);
    }

    @Override
    public boolean hasMoreRows()
    {
        return m_currentIndex + 1 < TABLE_TYPES.length;
    }

    @Override
    public boolean moveToNextRow()
    {
        // Capped at the array length so that calls past the end stay at 2 and keep returning false
        // instead of counting on.
        m_currentIndex = Math.min(m_currentIndex + 1, TABLE_TYPES.length);
        return m_currentIndex < TABLE_TYPES.length;
    }
}
