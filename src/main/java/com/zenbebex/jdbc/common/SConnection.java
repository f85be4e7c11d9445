/*
 * Wraps a DSI environment and connection, already connected by AbstractDriver.connect, as a JDBC
 * connection. Statements and metadata are built over this object and reach the DSI driver, DSI
 * connection, error converter and URL through the package-private getters. Work goes through
 * m_errors, which turns DSI failures and refused arguments into SQLExceptions. Auto-commit is
 * fixed on, commit and rollback always fail, and close releases the DSI objects once.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.core.interfaces.IDriver;
import com.zenbebex.dsi.core.interfaces.IEnvironment;
import com.zenbebex.dsi.core.utilities.ConnPropertyKey;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The java.sql.Connection over a connected DSI connection: auto-commit, no transactions.
 */
public class SConnection implements Connection
{
    private final IDriver m_driver;
    private final IEnvironment m_environment;
    private final IConnection m_connection;
    private final SExceptionConverter m_errors;
    private final String m_url;
    /**
     * Volatile so that a close on one thread is seen by checkOpen and isValid on another.
     */
    private volatile boolean m_closed;

    /**
     * Package-private: AbstractDriver.connect calls it only after conn.connect succeeds, handing
     * over ownership of the environment and connection.
     */
    SConnection(IDriver in_driver, IEnvironment in_env, IConnection in_conn, SExceptionConverter in_errors, String in_url)
    {
        m_driver = in_driver;
        m_environment = in_env;
        m_connection = in_conn;
        m_errors = in_errors;
        m_url = in_url;
    }

    /**
     * These getters let the statement and metadata classes in this package reach the DSI objects
     * and the shared converter.
     */
    IDriver getDSIDriver() { return m_driver; }
    IConnection getDSIConnection() { return m_connection; }
    SExceptionConverter getErrors() { return m_errors; }
    String getURL() { return m_url; }
    /** @return Connection property in_key as text; null when not set. */
    String property(int in_key) { Variant value = m_connection.getProperty(in_key); return (null == value) ? null : value.getString(); }
    /**
     * The converter decides from the flag whether to throw; the word "connection" names the closed
     * object in its message.
     */
    void checkOpen() throws SQLException { m_errors.checkOpen(m_closed, "connection"); }
    /** @return The exception of a JDBC method this driver does not offer. */
    private SQLException unsup() { return m_errors.unsupported(); }

    /**
     * Only a forward-only, read-only result set is offered, so require is handed false for any
     * other pair.
     */
    private void requirePlain(int in_type, int in_concurrency) throws SQLException
    {
        m_errors.require(ResultSet.TYPE_FORWARD_ONLY == in_type && ResultSet.CONCUR_READ_ONLY == in_concurrency);
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        checkOpen();
        // The DSI statement is created through m_errors.call, so a DSI error comes back as an
        // SQLException.
        return new SStatement(this, m_errors.call(m_connection::createStatement));
    }

    @Override
    public PreparedStatement prepareStatement(String in_sql) throws SQLException
    {
        checkOpen();
        // A prepared statement uses the same DSI createStatement as a plain one; the SQL text goes
        // to SPreparedStatement.
        return new SPreparedStatement(this, m_errors.call(m_connection::createStatement), in_sql);
    }

    /**
     * The type pair is checked before the open check that the delegated method makes.
     */
    public Statement createStatement(int in_type, int in_conc) throws SQLException { requirePlain(in_type, in_conc); return createStatement(); }
    public PreparedStatement prepareStatement(String in_sql, int in_type, int in_conc) throws SQLException { requirePlain(in_type, in_conc); return prepareStatement(in_sql); }
    public DatabaseMetaData getMetaData() throws SQLException { checkOpen(); return new SDatabaseMetaData(this); }
    public String nativeSQL(String in_sql) throws SQLException { checkOpen(); return in_sql; }
    /**
     * Passing true is accepted and does nothing; false is refused, since auto-commit cannot be
     * turned off.
     */
    public void setAutoCommit(boolean in_autoCommit) throws SQLException { checkOpen(); m_errors.require(in_autoCommit); }
    public boolean getAutoCommit() throws SQLException { checkOpen(); return true; }
    /**
     * The second argument names the refused action in the NO_TRANSACTION message.
     */
    public void commit() throws SQLException { checkOpen(); throw m_errors.error(DSIMessageKey.NO_TRANSACTION, "commit"); }
    public void rollback() throws SQLException { checkOpen(); throw m_errors.error(DSIMessageKey.NO_TRANSACTION, "roll back"); }

    @Override
    public void close()
    {
        // The guard makes a second close do nothing. The DSI connection is disconnected and closed
        // before the environment that created it.
        if (!m_closed)
        {
            m_closed = true;
            m_connection.disconnect();
            m_connection.close();
            m_environment.close();
        }
    }

    public boolean isClosed() { return m_closed; }
    /** A hint only: the data source says whether it is read-only. */
    public void setReadOnly(boolean in_readOnly) throws SQLException { checkOpen(); }
    /**
     * Only the exact value "Y" counts as read-only; an unset property gives false.
     */
    public boolean isReadOnly() throws SQLException { checkOpen(); return "Y".equals(property(ConnPropertyKey.DSI_DATA_SOURCE_READ_ONLY)); }
    /** Only the current catalog (the project) can be "set". */
    public void setCatalog(String in_catalog) throws SQLException { m_errors.require(String.valueOf(getCatalog()).equals(in_catalog)); }
    public String getCatalog() throws SQLException { checkOpen(); return property(ConnPropertyKey.DSI_CONN_CURRENT_CATALOG); }
    public int getTransactionIsolation() throws SQLException { checkOpen(); return TRANSACTION_NONE; }
    public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
    public void clearWarnings() throws SQLException { checkOpen(); }
    public int getHoldability() throws SQLException { checkOpen(); return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public void setHoldability(int in_holdability) throws SQLException { m_errors.require(ResultSet.CLOSE_CURSORS_AT_COMMIT == in_holdability); }

    @Override
    public boolean isValid(int in_timeout) throws SQLException
    {
        // Only a negative timeout is refused. Any other value is ignored and nothing is sent to
        // the data source: isValid(0) on an open connection returns true.
        if (in_timeout < 0)
        {
            throw m_errors.error(DSIMessageKey.INVALID_ARGUMENT, String.valueOf(in_timeout), "timeout");
        }
        return !m_closed;
    }

    /**
     * No schema is reported, and setSchema is not offered.
     */
    public String getSchema() throws SQLException { checkOpen(); return null; }
    public Properties getClientInfo() throws SQLException { return new Properties(); }
    public String getClientInfo(String in_name) throws SQLException { return null; }
    /**
     * The converter resolves unwrap; isWrapperFor answers from the object's own type.
     */
    public <T> T unwrap(Class<T> in_iface) throws SQLException { return m_errors.unwrap(this, in_iface); }
    public boolean isWrapperFor(Class<?> in_iface) { return in_iface.isInstance(this); }
    /**
     * The rest of the methods fall outside the forward-only, auto-commit model this class offers
     * and throw the converter's unsupported error.
     */
    public void setSchema(String s) throws SQLException { throw unsup(); }
    public void setTransactionIsolation(int l) throws SQLException { throw unsup(); }
    public CallableStatement prepareCall(String s) throws SQLException { throw unsup(); }
    public CallableStatement prepareCall(String s, int t, int c) throws SQLException { throw unsup(); }
    public CallableStatement prepareCall(String s, int t, int c, int h) throws SQLException { throw unsup(); }
    public Statement createStatement(int t, int c, int h) throws SQLException { throw unsup(); }
    public PreparedStatement prepareStatement(String s, int t, int c, int h) throws SQLException { throw unsup(); }
    public PreparedStatement prepareStatement(String s, int k) throws SQLException { throw unsup(); }
    public PreparedStatement prepareStatement(String s, int[] k) throws SQLException { throw unsup(); }
    public PreparedStatement prepareStatement(String s, String[] k) throws SQLException { throw unsup(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsup(); }
    public void setTypeMap(Map<String, Class<?>> m) throws SQLException { throw unsup(); }
    public Savepoint setSavepoint() throws SQLException { throw unsup(); }
    public Savepoint setSavepoint(String n) throws SQLException { throw unsup(); }
    public void rollback(Savepoint s) throws SQLException { throw unsup(); }
    public void releaseSavepoint(Savepoint s) throws SQLException { throw unsup(); }
    public Clob createClob() throws SQLException { throw unsup(); }
    public Blob createBlob() throws SQLException { throw unsup(); }
    public NClob createNClob() throws SQLException { throw unsup(); }
    public SQLXML createSQLXML() throws SQLException { throw unsup(); }
    public Array createArrayOf(String t, Object[] e) throws SQLException { throw unsup(); }
    public Struct createStruct(String t, Object[] a) throws SQLException { throw unsup(); }
    /**
     * These throw SQLClientInfoException, the only checked exception the JDBC interface lets
     * setClientInfo throw.
     */
    public void setClientInfo(String n, String v) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public void setClientInfo(Properties p) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public void abort(Executor e) throws SQLException { throw unsup(); }
    public void setNetworkTimeout(Executor e, int ms) throws SQLException { throw unsup(); }
    public int getNetworkTimeout() throws SQLException { throw unsup(); }
}
