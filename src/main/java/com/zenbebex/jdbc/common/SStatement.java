/*
 * Runs SQL for a java.sql.Statement through the DSI layer. Each execute method resets the
 * statement, has a new data engine prepare the text into an IQueryExecutor, and then calls run.
 * run checks the kind of result, executes once and keeps either an SResultSet or an update count
 * in m_resultSet and m_updateCount, which getResultSet and the update-count getters read.
 * m_executor is volatile and read into a local by cancel, so another thread can cancel the running
 * query. Result sets report their closing through resultSetClosed, which closes the statement when
 * closeOnCompletion was requested.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.dsi.dataengine.interfaces.IDataEngine;
import com.zenbebex.dsi.dataengine.interfaces.IQueryExecutor;
import com.zenbebex.dsi.dataengine.utilities.ExecutionContext;
import com.zenbebex.dsi.dataengine.utilities.ExecutionContexts;
import com.zenbebex.dsi.dataengine.utilities.ExecutionResult;
import com.zenbebex.dsi.dataengine.utilities.ParameterInputValue;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.sql.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The java.sql.Statement over one DSI statement: each execution prepares its query on a new data
 * engine and keeps the executor, so cancel reaches the last one.
 */
public class SStatement implements Statement
{
    protected final SConnection m_connection;
    protected final IStatement m_statement;
    protected final SExceptionConverter m_errors;
    protected final SExceptionConverter.Warnings m_warnings;
    /** The last executor, the one cancel reaches. */
    protected volatile IQueryExecutor m_executor;
    /**
     * SQL collected by addBatch; executeBatch copies and empties it.
     */
    private final List<String> m_batch = new ArrayList<>();
    private SResultSet m_resultSet;
    /**
     * -1 means no update count, as after a result set, a reset or getMoreResults.
     */
    private long m_updateCount = -1;
    private boolean m_closed;
    private boolean m_closeOnCompletion;
    /**
     * m_maxRows and m_fetchSize are handed to each new SResultSet, so changing them affects only
     * later executions.
     */
    private long m_maxRows;
    private int m_fetchSize;
    private int m_queryTimeout;
    private int m_maxFieldSize;

    SStatement(SConnection in_connection, IStatement in_statement)
    {
        m_connection = in_connection;
        m_statement = in_statement;
        m_errors = in_connection.getErrors();
        m_warnings = m_errors.newWarnings();
    }

    /**
     * This also fails after the connection closes, since isClosed checks both.
     */
    void checkOpen() throws SQLException { m_errors.checkOpen(isClosed(), "statement"); }
    SQLException unsup() { return m_errors.unsupported(); }
    /** Closes the current result and forgets the warnings, before an execution. */
    void reset() throws SQLException { checkOpen(); closeResult(); m_warnings.clear(); }

    private void closeResult() throws SQLException
    {
        // m_resultSet is cleared before the old result set is closed, so its resultSetClosed
        // callback finds no match and does not close the statement during a reset.
        SResultSet resultSet = m_resultSet;
        m_resultSet = null;
        m_updateCount = -1;
        if (null != resultSet)
        {
            resultSet.close();
        }
    }

    /** Told by a result set of this statement that it closed. */
    void resultSetClosed(SResultSet in_resultSet) throws SQLException
    {
        // Only the current result set counts; an earlier one closing does nothing.
        if (in_resultSet == m_resultSet && m_closeOnCompletion)
        {
            close();
        }
    }

    private void prepareDirect(String in_sql) throws SQLException
    {
        reset();
        // Each execution gets a new data engine, set to direct execution before prepare, and its
        // executor replaces the one in m_executor.
        m_executor = m_errors.call(() -> {
            IDataEngine engine = m_statement.createDataEngine();
            engine.setDirectExecute();
            return engine.prepare(in_sql);
        });
    }

    private static ExecutionResult first(List<ExecutionResult> in_results)
    {
        // An execution with no results yields null, which run treats as neither kind and turns
        // into update count -1.
        return in_results.isEmpty() ? null : in_results.get(0);
    }

    private void want(Boolean in_resultSet, ExecutionResult in_result) throws SQLException
    {
        // A null expectation or a null result passes; otherwise the kinds must match. Example:
        // executeQuery on a query whose result is a row count has in_resultSet TRUE and
        // isResultSet false, so RESULT_SET_EXPECTED is thrown.
        if (null != in_resultSet && null != in_result && in_resultSet != in_result.isResultSet())
        {
            throw m_errors.error(in_resultSet ? DSIMessageKey.RESULT_SET_EXPECTED : DSIMessageKey.ROW_COUNT_EXPECTED);
        }
    }

    /**
     * Runs the executor once with in_inputs; in_resultSet is TRUE when a result set must come, FALSE when
     * a row count must (a prepared result of the wrong kind fails before anything runs), null for either.
     */
    boolean run(Collection<ParameterInputValue> in_inputs, Boolean in_resultSet) throws SQLException
    {
        // Callers reset first: run never clears m_resultSet, so a result set left from an earlier
        // run would make it return true.
        IQueryExecutor executor = m_executor;
        want(in_resultSet, first(m_errors.call(() -> executor.getResults().getResults())));
        ExecutionResult result = first(executeOnce(executor, in_inputs));
        // The same check after executing covers results whose kind is known only once the query
        // has run.
        want(in_resultSet, result);
        if (null != result && result.isResultSet())
        {
            m_resultSet = new SResultSet(m_connection, this, result.getResultSet(), m_maxRows, m_fetchSize);
        }
        // A result set's row count is kept too, but getLargeUpdateCount reports -1 while
        // m_resultSet is set.
        m_updateCount = (null == result) ? -1 : result.getRowCount();
        return null != m_resultSet;
    }

    private List<ExecutionResult> executeOnce(IQueryExecutor in_executor, Collection<ParameterInputValue> in_inputs)
        throws SQLException
    {
        ExecutionContexts contexts = new ExecutionContexts();
        // One context holding the given inputs means the query runs once.
        contexts.addContext(new ExecutionContext(in_inputs));
        return m_errors.call(() -> {
            // The cancel state is cleared right before execute, and warnings the executor raises
            // go to m_warnings.
            in_executor.clearCancel();
            in_executor.execute(contexts, m_warnings);
            return in_executor.getResults().getResults();
        });
    }

    /**
     * Returns true when the execution produced a result set, false for a row count or no result.
     */
    public boolean execute(String in_sql) throws SQLException { prepareDirect(in_sql); return run(List.of(), null); }

    public ResultSet executeQuery(String in_sql) throws SQLException { prepareDirect(in_sql); run(List.of(), true); return m_resultSet; }
    public long executeLargeUpdate(String in_sql) throws SQLException { prepareDirect(in_sql); run(List.of(), false); return m_updateCount; }

    /**
     * Update counts above Integer.MAX_VALUE report 2147483647.
     */
    public int executeUpdate(String in_sql) throws SQLException { return (int) Math.min(Integer.MAX_VALUE, executeLargeUpdate(in_sql)); }
    public ResultSet getResultSet() throws SQLException { checkOpen(); return m_resultSet; }
    public long getLargeUpdateCount() throws SQLException { checkOpen(); return (null == m_resultSet) ? m_updateCount : -1; }
    public int getUpdateCount() throws SQLException { return (int) Math.min(Integer.MAX_VALUE, getLargeUpdateCount()); }
    /** There is one result per execution: the current one is closed and none follows. */
    public boolean getMoreResults() throws SQLException { checkOpen(); closeResult(); return false; }
    /**
     * The in_current mode is ignored; the current result is closed regardless.
     */
    public boolean getMoreResults(int in_current) throws SQLException { return getMoreResults(); }

    @Override
    public void cancel() throws SQLException
    {
        checkOpen();
        // m_executor is read once into a local, so a concurrent execution replacing it cannot slip
        // in between the null check and the call; before any execution, cancel does nothing.
        IQueryExecutor executor = m_executor;
        if (null != executor)
        {
            m_errors.call(() -> {
                executor.cancelExecute();
                return null;
            });
        }
    }

    public void addBatch(String in_sql) throws SQLException { checkOpen(); m_batch.add(in_sql); }
    public void clearBatch() throws SQLException { checkOpen(); m_batch.clear(); }

    /** Hands the batch to the data engine's prepareBatch, which may refuse it. */
    @Override
    public int[] executeBatch() throws SQLException
    {
        reset();
        // The batch is copied and emptied before preparing, so it is cleared even if prepareBatch
        // or execution fails.
        List<String> batch = new ArrayList<>(m_batch);
        m_batch.clear();
        if (batch.isEmpty())
        {
            // An empty batch returns an empty array without creating a data engine, and m_executor
            // keeps its earlier value.
            return new int[0];
        }
        IQueryExecutor executor = m_errors.call(() -> m_statement.createDataEngine().prepareBatch(batch));
        m_executor = executor;
        // Each result's row count becomes one array element, in the order the executor returns
        // them.
        return executeOnce(executor, List.of()).stream().mapToInt(r -> (int) r.getRowCount()).toArray();
    }

    @Override
    public void close() throws SQLException
    {
        // m_closed makes a second close do nothing; the result set is closed first, then the last
        // executor and the DSI statement.
        if (!m_closed)
        {
            closeResult();
            m_closed = true;
            IQueryExecutor executor = m_executor;
            if (null != executor)
            {
                executor.close();
            }
            m_statement.close();
        }
    }

    /**
     * A statement counts as closed once its connection is.
     */
    public boolean isClosed() { return m_closed || m_connection.isClosed(); }
    public Connection getConnection() throws SQLException { checkOpen(); return m_connection; }
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return m_warnings.get(); }
    public void clearWarnings() throws SQLException { checkOpen(); m_warnings.clear(); }

    private int nonNegative(long in_value, String in_name) throws SQLException
    {
        checkOpen();
        if (in_value < 0)
        {
            throw m_errors.error(DSIMessageKey.INVALID_ARGUMENT, String.valueOf(in_value), in_name);
        }
        // A value above Integer.MAX_VALUE is clamped, e.g. 3000000000 gives 2147483647;
        // setLargeMaxRows ignores this return and stores the full long.
        return (int) Math.min(Integer.MAX_VALUE, in_value);
    }

    public void setLargeMaxRows(long in_max) throws SQLException { nonNegative(in_max, "max rows"); m_maxRows = in_max; }
    public long getLargeMaxRows() throws SQLException { checkOpen(); return m_maxRows; }
    public void setMaxRows(int in_max) throws SQLException { setLargeMaxRows(in_max); }
    /**
     * nonNegative is reused here for its clamp, so a large max rows reports 2147483647.
     */
    public int getMaxRows() throws SQLException { return nonNegative(getLargeMaxRows(), "max rows"); }
    public void setFetchSize(int in_rows) throws SQLException { m_fetchSize = nonNegative(in_rows, "fetch size"); }
    public int getFetchSize() throws SQLException { checkOpen(); return m_fetchSize; }
    /**
     * Only FETCH_FORWARD passes require; any other direction is handed to it as false.
     */
    public void setFetchDirection(int in_direction) throws SQLException { checkOpen(); m_errors.require(ResultSet.FETCH_FORWARD == in_direction); }
    public int getFetchDirection() throws SQLException { checkOpen(); return ResultSet.FETCH_FORWARD; }
    public void setQueryTimeout(int in_seconds) throws SQLException { m_queryTimeout = nonNegative(in_seconds, "query timeout"); }
    public int getQueryTimeout() throws SQLException { checkOpen(); return m_queryTimeout; }
    public void setMaxFieldSize(int in_max) throws SQLException { m_maxFieldSize = nonNegative(in_max, "max field size"); }
    public int getMaxFieldSize() throws SQLException { checkOpen(); return m_maxFieldSize; }
    /** Escapes are always translated by the data engine. */
    public void setEscapeProcessing(boolean in_enable) throws SQLException { checkOpen(); }
    public int getResultSetConcurrency() throws SQLException { checkOpen(); return ResultSet.CONCUR_READ_ONLY; }
    public int getResultSetType() throws SQLException { checkOpen(); return ResultSet.TYPE_FORWARD_ONLY; }
    public int getResultSetHoldability() throws SQLException { checkOpen(); return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public void closeOnCompletion() throws SQLException { checkOpen(); m_closeOnCompletion = true; }
    public boolean isCloseOnCompletion() throws SQLException { checkOpen(); return m_closeOnCompletion; }
    public void setPoolable(boolean in_poolable) throws SQLException { checkOpen(); }
    public boolean isPoolable() throws SQLException { checkOpen(); return false; }
    public <T> T unwrap(Class<T> in_iface) throws SQLException { return m_errors.unwrap(this, in_iface); }
    public boolean isWrapperFor(Class<?> in_iface) { return in_iface.isInstance(this); }
    public void setCursorName(String n) throws SQLException { throw unsup(); }
    public ResultSet getGeneratedKeys() throws SQLException { throw unsup(); }
    public int executeUpdate(String s, int k) throws SQLException { throw unsup(); }
    public int executeUpdate(String s, int[] k) throws SQLException { throw unsup(); }
    public int executeUpdate(String s, String[] k) throws SQLException { throw unsup(); }
    public boolean execute(String s, int k) throws SQLException { throw unsup(); }
    public boolean execute(String s, int[] k) throws SQLException { throw unsup(); }
    public boolean execute(String s, String[] k) throws SQLException { throw unsup(); }
}
