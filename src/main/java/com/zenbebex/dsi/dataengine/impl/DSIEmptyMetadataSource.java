/*
 * Supplies a metadata source that is empty from the start: it reports no rows and yields no
 * values, so any result set reading it ends at once. close and closeCursor only log their
 * entrance, since there is no cursor or state to release.
 */
package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;

/**
 * A metadata source with no rows.
 */
public class DSIEmptyMetadataSource implements IMetadataSource
{
    private final ILogger m_logger;

    /**
     * @param in_logger The statement's logger.
     */
    public DSIEmptyMetadataSource(ILogger in_logger)
    {
        m_logger = in_logger;
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public void closeCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxSize, DataWrapper out_data)
    {
        // Leaves out_data as the caller left it and reports that no more of the value remains.
        return false;
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public boolean moveToNextRow()
    {
        return false;
    }
}
