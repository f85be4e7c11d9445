/*
 * Creates BigQuery query executors and metadata sources for one statement. prepare() picks the
 * executor from the connection's query dialect. Standard SQL has its JDBC scalar escapes
 * translated first, while legacy SQL gets the raw text. Both executors receive the direct-execute
 * and metadata-needed flags, so setDirectExecute() and setMetadataNeeded() must be called before
 * prepare() to take effect. makeNewMetadataSource() maps each metadata id to a source and falls
 * back to an empty source. getMetadataResultImplementation() hands the filter chain to filterable
 * sources before the base class builds the result set. Batch preparation is rejected.
 */
package com.zenbebex.zenbebex.dataengine;

import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.impl.DSIDataEngine;
import com.zenbebex.dsi.dataengine.impl.DSIEmptyMetadataSource;
import com.zenbebex.dsi.dataengine.impl.DSITableTypeOnlyMetadataSource;
import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.dsi.dataengine.interfaces.IQueryExecutor;
import com.zenbebex.dsi.dataengine.interfaces.IResultSet;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceID;
import com.zenbebex.dsi.dataengine.utilities.OrderType;
import com.zenbebex.dsi.exceptions.ParsingException;
import com.zenbebex.dsi.utilities.DSIMessageKey;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.core.BQStatement;
import com.zenbebex.zenbebex.dataengine.metadata.BQCatalogOnlyMetadataSource;
import com.zenbebex.zenbebex.dataengine.metadata.BQCatalogSchemaOnlyMetadataSource;
import com.zenbebex.zenbebex.dataengine.metadata.BQColumnsMetadataSource;
import com.zenbebex.zenbebex.dataengine.metadata.BQTablesMetadataSource;
import com.zenbebex.zenbebex.dataengine.metadata.BQTypeInfoMetadataSource;
import com.zenbebex.zenbebex.dataengine.metadata.IFilterableMetadataSource;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

public class BQDataEngine extends DSIDataEngine
{
    /**
     * The parent connection of the statement.
     */
    private final BQConnection m_connection;

    /**
     * Only ever set to true, by setDirectExecute(). Once set, every later prepare() on this engine
     * passes true, and the legacy executor then adds an empty result set instead of running its
     * LIMIT 0 metadata query.
     */
    private boolean m_isDirectExecute;

    // Flag to indicate that metadata is needed immediately in an execution api.
    private boolean m_isMetadataNeeded;
    private final ILogger m_logger;

    public BQDataEngine(BQStatement in_parentStatement)
    {
        super(in_parentStatement);
        LogUtilities.logFunctionEntrance(in_parentStatement.getLog(), in_parentStatement);

        // Casts the parent connection to BQConnection, so a connection of any other type fails
        // here with a ClassCastException.
        m_connection = (BQConnection)getParentStatement().getParentConnection();
        m_isDirectExecute = false;
        m_isMetadataNeeded = false;
        // Later calls log to the connection's log, not to the statement log used in the
        // constructor's entrance call.
        m_logger = m_connection.getConnectionLog();
    }

    /**
     * Override the base class behavior to :
     * 1) Pass-down current filters to a metadata source if it
     *    implements IFilterableMetadataSource.
     * 2) Return the result set through base class.
     */
    @Override
    protected IResultSet getMetadataResultImplementation(
        MetadataSourceID io_metadataID,
        Map<MetadataSourceColumnTag, String> io_metadataColumnTagsMap,
        IMetadataSource io_metadataSource,
        List<IFilter> io_filterChain,
        OrderType io_orderType)
    throws ErrorException
    {
        // Flow :
        // 1. Pass down the filters
        if (io_metadataSource instanceof IFilterableMetadataSource)
        {
            ((IFilterableMetadataSource)io_metadataSource).passdownFilters(
                io_filterChain);
        }

        // The same filter chain is still given to the base class, so a source that received the
        // filters is also filtered by the base implementation.
        return super.getMetadataResultImplementation(
            io_metadataID,
            io_metadataColumnTagsMap,
            io_metadataSource,
            io_filterChain,
            io_orderType);
    }

    /**
     * Overridden to hook up all other metadata sources.
     */
    @Override
    protected IMetadataSource makeNewMetadataSource(
        MetadataSourceID              in_metadataID,
        Map<MetadataSourceColumnTag,
            String>                   in_metadataColumnTagsMap,
        String in_catalogName,
        String in_schemaPattern,
        boolean in_useCurrentConnection)
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(
            m_logger, in_metadataID, in_metadataColumnTagsMap,
            in_catalogName, in_schemaPattern, in_useCurrentConnection);

        // Switching on a null id throws NullPointerException before any source is built.
        switch (in_metadataID)
        {
            case TYPE_INFO:
                return new BQTypeInfoMetadataSource(m_logger);
            // Sources that query the server get the connection and the column-tag map. Type info
            // and table types are built from the logger alone.
            case CATALOG_SCHEMA_ONLY:
                return new BQCatalogSchemaOnlyMetadataSource(m_logger, m_connection, in_metadataColumnTagsMap);
            case CATALOG_ONLY:
                return new BQCatalogOnlyMetadataSource(m_logger, m_connection, in_metadataColumnTagsMap);
            case COLUMNS:
                return new BQColumnsMetadataSource(m_logger, m_connection, in_metadataColumnTagsMap);
            case TABLES:
                return new BQTablesMetadataSource(m_logger, m_connection, in_metadataColumnTagsMap);
            case TABLETYPE_ONLY:
                return new DSITableTypeOnlyMetadataSource(m_logger);
        }

        // Reached for every id not listed above, so an unsupported metadata request returns no
        // rows instead of an error.
        return new DSIEmptyMetadataSource(m_logger);
    }

    @Override
    public IQueryExecutor prepare(String in_queryToPrepare)
        throws ParsingException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_queryToPrepare);

        // The dialect is checked at prepare time, not at construction. For example, SQL gives a
        // BQSQLExecutor over the escape-translated query, and BIG_QUERY gives a
        // BQLegacySQLExecutor over the unchanged text. The legacy constructor runs its metadata
        // query at once unless direct execute is set.
        if (BQConnectionOptions.QueryDialect.SQL == m_connection.getSettings().m_queryDialect)
        {
            return new BQSQLExecutor(
                m_logger,
                m_connection,
                BQCoreUtils.translateJDBCScalarEscapes(in_queryToPrepare),
                m_isDirectExecute,
                m_isMetadataNeeded);
        }
        else if (BQConnectionOptions.QueryDialect.BIG_QUERY == m_connection.getSettings().m_queryDialect)
        {
            return new BQLegacySQLExecutor(
                m_logger,
                m_connection,
                in_queryToPrepare,
                m_isDirectExecute,
                m_isMetadataNeeded);
        }
        // Any other dialect value, including null, ends here with a connection-option error naming
        // QueryDialect.
        throw BQDriver.s_BQMessages.createGeneralException(
            BQMessageKey.CONN_OPTION_GET_ERR, new String[] { "QueryDialect" });
    }

    @Override
    public IQueryExecutor prepareBatch(List<String> queriesToPrepare)
    throws ParsingException, ErrorException
    {
        // Always throws, so callers needing several queries must prepare them one at a time.
        throw BQDriver.s_BQMessages.createGeneralException(
            DSIMessageKey.NOT_IMPLEMENTED.name());
    }

    @Override
    public void setDirectExecute()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        m_isDirectExecute = true;
    }

    @Override
    public void setMetadataNeeded(boolean isMetadataNeeded)
    {
        LogUtilities.logFunctionEntrance(m_logger, isMetadataNeeded);

        // Unlike the direct-execute flag, this one can be set back to false, and it affects only
        // executors prepared afterwards.
        m_isMetadataNeeded = isMetadataNeeded;
    }
}
