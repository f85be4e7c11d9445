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
 * The class supporting the population of the 'TABLE_CAT' and 'TABLE_SCHEM' columns of a metadata result set.
 */
public class BQCatalogSchemaOnlyMetadataSource extends BQMetadataSource
{

    /**
     * Constructor.
     * 
     * @param in_logger The ILogger object to track API calls.
     * @param in_connection The BQConnection object used to retrieve the metadata.
     * @param in_filterValues The map containing filter information.
     */
    public BQCatalogSchemaOnlyMetadataSource(
        ILogger in_logger,
        BQConnection in_connection,
        Map<MetadataSourceColumnTag, String> in_filterValues)
        throws ErrorException
    {
        super(in_logger, in_connection, in_filterValues);
        // The base constructor must run first so the logger and filter values are in place.
        LogUtilities.logFunctionEntrance(in_logger, in_logger);
        
        // The BQCatalogSchemaOnlyMetadataSource supports 2 filters, namely the catalog and the schema.
        m_filters = new IFilter[2];
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Closing only resets the fetch flag so a later fetch starts from the first schema again.
        closeCursor();
    }

    @Override
    public void closeCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Resetting the flag puts the cursor back before the first row of schemas.
        m_hasStartedSchemasFetch = false;
    }

    @Override
    public boolean getMetadata(
        MetadataSourceColumnTag in_column,
        long in_offsetInBytes,
        long in_capacityBytes,
        DataWrapper in_dataWrapper)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_column, in_offsetInBytes, in_capacityBytes);

        // m_cachedException holds an exception caught in moveToNextRow() from .moveToNextSchema();
        // it is rethrown here.
        if (null != m_cachedException) {
            // A fetch error caught while advancing is thrown here, on the first column read of the
            // row that failed.
            throw m_cachedException;
        }

        // Catalog and schema are read from separate lists at their own indexes, so both indexes
        // must point at the same current row.
        switch (in_column) {
            case CATALOG_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_catalogs.get(m_catalogIdx), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

            case SCHEMA_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                    m_schemas.get(m_schemaIdx), in_dataWrapper, in_offsetInBytes, in_capacityBytes);

            default: {
                throw BQDriver.s_BQMessages.createGeneralException(
                    BQMessageKey.METADATA_COLUMN_NOT_FOUND_ERR.name(), new String[] { in_column.toString() });
            }
        }
    }

    @Override
    public boolean hasMoreRows()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        /*
         * m_hasStartedSchemasFetch implicitly checks if the cursor is before the first row or not. If it is false,
         * the first row of data has not yet been retrieved, so there are more rows.
         */
        return !m_hasStartedSchemasFetch;
    }

    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            // Errors from advancing are held back because this method cannot throw them.
            return moveToNextSchema();
        } catch (ErrorException ex) {
            m_cachedException = ex;
            // True keeps the caller reading the row, where getMetadata() rethrows the stored
            // error.
            return true;
        }
    }
}
