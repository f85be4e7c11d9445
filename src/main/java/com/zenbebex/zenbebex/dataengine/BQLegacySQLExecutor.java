package com.zenbebex.zenbebex.dataengine;

import com.google.api.services.bigquery.model.Job;
import com.zenbebex.dsi.dataengine.impl.DSIEmptyResultSet;
import com.zenbebex.dsi.dataengine.utilities.ExecutionContexts;
import com.zenbebex.dsi.dataengine.utilities.ParameterMetadata;
import com.zenbebex.dsi.exceptions.BadDefaultParamException;
import com.zenbebex.dsi.exceptions.ExecutingException;
import com.zenbebex.dsi.exceptions.OperationCanceledException;
import com.zenbebex.dsi.exceptions.ParsingException;
import com.zenbebex.zenbebex.core.BQConnection;
import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BQ Legacy SQL Executor
 */
public class BQLegacySQLExecutor extends BQAbstractExecutor
{
    private static final String LIMIT_0_CLAUSE = " limit 0";
    /**
     * Matches whitespace, "limit" in any case, whitespace and digits, only at the very end of the
     * query. For example "select a from t LIMIT 10" matches, but "... limit 10;" and "... limit 10
     * " do not.
     */
    private final static String REGEX_LIMIT_CLAUSE_PATTERN = "(\\s(?i)limit\\s\\d+$)";

    public BQLegacySQLExecutor(
        ILogger in_logger,
        BQConnection in_connection,
        String in_query,
        boolean in_isDirectExecute,
        boolean in_isMetadataQuery)
    throws ErrorException
    {
        super(in_logger, in_connection, in_query);

        LogUtilities.logFunctionEntrance(
            in_logger, in_connection, in_query,
            in_isDirectExecute, in_isMetadataQuery);

        // If we are direct executing, we aren't generating result sets.
        if (in_isDirectExecute)
        {
            // No result set is produced and no metadata query is sent. The placeholder keeps the
            // result list non-empty.
            m_results.addResultSet(new DSIEmptyResultSet());
        }
        else
        {
            // Now create the actual result set to return.
            // Hand it to the statement.
            BQResultSet tempRS = new BQResultSet(m_logger, m_connection, internalPrepare());
            // Reaching this means internalPrepare() already ran a LIMIT 0 query on the server
            // during construction.
            m_results.addResultSet(tempRS);
        }
    }

    @Override
    public void execute(
        ExecutionContexts currentContexts,
        IWarningListener warningListener)
    throws
        BadDefaultParamException,
        ParsingException,
        ExecutingException,
        OperationCanceledException,
        ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, currentContexts, warningListener);

        // Iterate over all the contexts and create a new result set for each.
        Iterator currentIterator = currentContexts.contextIterator();
        // Drops the result set added by the constructor and any earlier run, so re-executing does
        // not pile them up.
        m_results.getResults().clear(); // Clear, we are re-executing this call.

        while (currentIterator.hasNext())
        {
            // The context value itself is unused. The same query and parameters run once per
            // context, each giving its own result set.
            currentIterator.next();
            super.execute();
            m_results.addResultSet(new BQResultSet(m_logger, m_connection, m_executedJob));
        }
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Returns the list itself, which is empty here.
        return m_parameters;
    }

    @Override
    public Job internalPrepare() throws ErrorException
    {
        // Run the query with a LIMIT 0 clause to fetch only the metadata.

        StringBuilder queryCopy = new StringBuilder();
        queryCopy.append(m_query);
        // Matches LIMIT <N> to the end of the string.
        Pattern limitMatchPattern = Pattern.compile(REGEX_LIMIT_CLAUSE_PATTERN);
        Matcher limitMatcher = limitMatchPattern.matcher(queryCopy);

        // On a match, everything from the match start to the end is replaced. "select a from t
        // limit 50" becomes "select a from t limit 0". Without a match, " limit 0" is appended.
        if (limitMatcher.find())
        {
            // replace existing limit clause with our clause
            queryCopy.replace(limitMatcher.start(), queryCopy.length(), LIMIT_0_CLAUSE);
        }
        else
        {
            // if there wasn't a limit clause in the query, add one
            queryCopy.append(LIMIT_0_CLAUSE);
        }

        // Always runs as legacy BigQuery SQL, whatever the dialect setting is. The client reads the
        // cancel flag while it waits.
        return m_client.executeQuery(
            queryCopy.toString(),
            m_bqParameters,
            m_connectionOptions.m_projectId,
            false,
            BQConnectionOptions.QueryDialect.BIG_QUERY,
            m_isCancelledFlagLock,
            () -> m_isCancelledFlag);
    }
}
