package com.zenbebex.zenbebex.dataengine.metadata;

import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.utilities.DSITypeUtilities;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.Map;

/**
 * The class supporting the population of the 'TABLE_CAT' column of a metadata result set.
 */
public class BQCatalogOnlyMetadataSource extends BQMetadataSource
{
    /**
     * Constructor.
     * 
     * @param in_logger The ILogger object to track API calls.
     * @param in_connection The BQConnection object used to retrieve the metadata.
     * @param in_filterValues The map containing filter information. 
     */
    public BQCatalogOnlyMetadataSource(
        ILogger in_logger,
        BQConnection in_connection,
        Map<MetadataSourceColumnTag, String> in_filterValues)
        throws ErrorException
    {
        super(in_logger, in_connection, in_filterValues);
        // Logging follows the super call because m_logger and the restrictions are only set up by
        // the base constructor.
        LogUtilities.logFunctionEntrance(in_logger, in_logger);

        // The BQCatalogOnlyMetadataSource class supports 1 filter for the catalog;
        m_filters = new IFilter[1];
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Closing only resets the cursor; this class holds nothing else to release here.
        closeCursor();
    }

    @Override
    public void closeCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Resetting the flag puts the cursor back before the first row of catalogs.
        m_hasStartedCatalogsFetch = false;
    }

    @Override
    public boolean getMetadata(
        MetadataSourceColumnTag in_column,
        long in_offsetInBytes,
        long in_capacityBytes,
        DataWrapper in_dataWrapper)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_column, in_offsetInBytes, in_capacityBytes, in_dataWrapper);

        // m_cachedException holds an exception caught in moveToNextRow() from .moveToNextCatalog();
        // it is rethrown here.
        if (null != m_cachedException) {
            // Returning true from moveToNextRow() on failure lets the caller reach this point, so
            // the fetch error surfaces on the first column read instead of being lost.
            throw m_cachedException;
        }

        // Only the catalog column is served; every other tag is reported as not found.
        switch (in_column) {
            case CATALOG_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_catalogs.get(m_catalogIdx), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

            default: {
                throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.METADATA_COLUMN_NOT_FOUND_ERR.name(), new String[] { in_column.toString() });
            }
        }
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        /*
         * m_hasStartedCatalogsFetch implicitly checks if the cursor is before the first row or not. If it is false,
         * the first row of data has not yet been retrieved, so there are more rows.
         */
        return !m_hasStartedCatalogsFetch;
    }

    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            // Advancing may call the connection and fail; that failure cannot be thrown from here,
            // so it is kept for getMetadata().
            return moveToNextCatalog();
        } catch (ErrorException ex) {
            m_cachedException = ex;
            // True is returned so the caller goes on to read the row and meets the cached
            // exception.
            return true;
        }
    }
}
