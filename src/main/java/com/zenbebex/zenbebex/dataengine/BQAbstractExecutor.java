/*
 * Holds the shared state and default behaviour of executors that run a query against BigQuery
 * through the connection's client. The constructor keeps the logger, connection, client, query
 * text and connection settings. Subclasses fill the parameter and result lists and call execute(),
 * which submits the query and keeps the returned job. The cancel flag is guarded by
 * m_isCancelledFlagLock and handed to the client as a lambda, so cancelExecute() and clearCancel()
 * can change it from another thread while a query is waiting. Pushing parameter data is refused
 * with an unsupported-parameter error.
 */
package com.zenbebex.zenbebex.dataengine;

import com.google.api.services.bigquery.model.Job;
import com.google.api.services.bigquery.model.QueryParameter;
import com.zenbebex.dsi.dataengine.interfaces.IQueryExecutor;
import com.zenbebex.dsi.dataengine.interfaces.IResults;
import com.zenbebex.dsi.dataengine.utilities.ExecutionResults;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;
import com.zenbebex.dsi.exceptions.BadDefaultParamException;
import com.zenbebex.zenbebex.client.BQClient;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

public abstract class BQAbstractExecutor implements IQueryExecutor
{
    protected BQClient m_client;
    protected BQConnection m_connection;
    protected BQConnectionOptions m_connectionOptions;
    /**
     * Starts as an empty Job rather than null, so cancelExecute() can test isEmpty() before any
     * query has been submitted.
     */
    protected Job m_executedJob = new Job();
    protected boolean m_isCancelledFlag;
    protected final Object m_isCancelledFlagLock = new Object();
    protected boolean m_isRowCount;
    protected ILogger m_logger;
    /**
     * Stays empty unless a subclass adds entries; getNumParams() reports its size, so it is 0 by
     * default.
     */
    protected ArrayList<ParameterMetadata> m_parameters = new ArrayList<ParameterMetadata>();
    protected String m_query;
    /**
     * Passed unchanged to every executeQuery call made by this class and its subclasses.
     */
    protected ArrayList<QueryParameter> m_bqParameters = new ArrayList<QueryParameter>();
    protected ExecutionResults m_results = new ExecutionResults();

    public BQAbstractExecutor(
        ILogger in_logger,
        BQConnection in_connection,
        String in_query)
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(in_logger, in_connection, in_query);

        m_logger = in_logger;
        m_connection = in_connection;
        m_client = m_connection.getClient();
        m_query = in_query;

        // The settings give the project id used by execute() and cancelExecute(), and the dialect
        // used by execute().
        m_connectionOptions = m_connection.getSettings();
    }

    @Override
    public void cancelExecute() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // The flag is written under the same lock object that execute() hands to the client, so
        // the client's reads through the lambda stay consistent with this write.
        synchronized(m_isCancelledFlagLock)
        {
            m_isCancelledFlag = true;
        }
        // An empty job means no query has been submitted yet, so only the local flag is set and no
        // server call is made.
        if (!m_executedJob.isEmpty())
        {
            // Cancel the job on the server side as well.
            m_client.cancelQuery(
                m_connectionOptions.m_projectId,
                m_executedJob.getJobReference().getJobId());
        }
    }

    @Override
    public void clearCancel()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        synchronized(m_isCancelledFlagLock)
        {
            // A cancel left set would be seen by the next query, so it must be cleared before the
            // executor is reused.
            m_isCancelledFlag = false;
        }
    }

    @Override
    public void clearPushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Parameter data cannot be pushed, so this and pushParamData() always throw the same
        // unsupported-parameter error.
        throw BQDriver.s_BQMessages.createGeneralException(
            BQMessageKey.EXEC_PARAM_UNSUPPORTED_ERR.name());
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /**
     * Base class behavior
     */
    public void execute()
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // The client reads the flag while it waits, so a cancel during this call reaches the job.
        // The returned job replaces m_executedJob and becomes the target of a later
        // cancelExecute().
        m_executedJob = m_client.executeQuery(
            m_query,
            m_bqParameters,
            m_connectionOptions.m_projectId,
            false,
            m_connectionOptions.m_queryDialect,
            m_isCancelledFlagLock,
            () -> m_isCancelledFlag);
    }

    @Override
    public void finalizePushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public int getNumParams() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        return m_parameters.size();
    }

    @Override
    public IResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Returns the shared results object that subclasses fill, not a copy.
        return m_results;
    }

    /**
     * Specific executor actions to do as part of the prepare call
     */
    public abstract Job internalPrepare()
    throws ErrorException;

    @Override
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> in_paramToTypeMap)
    throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public void pushParamData(int in_paramNumber, ParameterInputValue in_paramValue)
    throws BadDefaultParamException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        throw BQDriver.s_BQMessages.createGeneralException(
            BQMessageKey.EXEC_PARAM_UNSUPPORTED_ERR.name());
    }
}
