package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.impl.DSIDriver;
import com.zenbebex.dsi.core.impl.DSIMessageSource;
import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.exceptions.BadAuthException;
import com.zenbebex.dsi.exceptions.OperationCanceledException;
import com.zenbebex.dsi.utilities.DSIMessageKey;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.Warning;
import com.zenbebex.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.Locale;

/**
 * Turns the DSI layer's errors and warnings into SQLExceptions and SQLWarnings worded by the DSI
 * driver's message source in the connection's locale; also the checks the JDBC objects share.
 */
public final class SExceptionConverter
{
    /** A DSI call that may fail. */
    public interface Call<T>
    {
        T run() throws ErrorException;
    }

    private final DSIMessageSource m_messages;
    private final IConnection m_connection;

    /** Words the texts with in_messages in in_connection's locale (the default locale when null). */
    public SExceptionConverter(DSIMessageSource in_messages, IConnection in_connection) { m_messages = in_messages; m_connection = in_connection; }
    /**
     * Read for every message, so a locale changed on the connection applies to later texts.
     */
    private Locale locale() { return (null == m_connection) ? Locale.getDefault() : m_connection.getLocale(); }

    /** @return The SQLException of in_e, a SQLFeatureNotSupportedException for NOT_IMPLEMENTED. */
    public SQLException toSQLException(ErrorException in_e)
    {
        String key = in_e.getMessageKey();
        String text = m_messages.loadMessage(locale(), in_e.getComponentId(), key, in_e.getParameters());
        // NOT_IMPLEMENTED becomes the feature-not-supported subclass, so callers can catch it
        // apart from other failures.
        return DSIMessageKey.NOT_IMPLEMENTED.name().equals(key)
            ? new SQLFeatureNotSupportedException(text, "0A000", in_e)
            : new SQLException(text, sqlState(in_e), in_e);
    }

    private static String sqlState(ErrorException in_e)
    {
        String key = in_e.getMessageKey();
        // The first matching rule wins, so a key that starts with CONN_ and also contains AUTH
        // gives 28000, not 08001.
        return (in_e instanceof BadAuthException || key.contains("AUTH") || key.contains("PVT_KEY")) ? "28000"
            : (in_e instanceof OperationCanceledException || key.equals("OPERATION_CANCELED")) ? "HY008"
            : (key.startsWith("CONN_") || key.contains("SETTING") || key.equals("INVALID_URL")) ? "08001"
            : (key.endsWith("_INDEX") || key.endsWith("_LABEL")) ? "07009" : key.equals("CONVERSION_ERROR") ? "22018" : "HY000";
    }

    /** @return The SQLException of one of the layer's own keys. */
    public SQLException error(DSIMessageKey in_key, String... in_params)
    {
        // Goes through toSQLException, so the layer's own keys get the same wording and state
        // mapping as the DSI's.
        return toSQLException(DSIDriver.s_DSIMessages.createGeneralException(in_key.name(), in_params));
    }

    /** @return The exception of a JDBC method this driver does not offer. */
    public SQLException unsupported() { return error(DSIMessageKey.NOT_IMPLEMENTED); }

    /** Fails as unsupported() unless in_supported. */
    public void require(boolean in_supported) throws SQLException
    {
        if (!in_supported)
        {
            throw unsupported();
        }
    }

    /** Fails with OBJECT_CLOSED naming in_what when in_closed. */
    public void checkOpen(boolean in_closed, String in_what) throws SQLException
    {
        if (in_closed)
        {
            throw error(DSIMessageKey.OBJECT_CLOSED, in_what);
        }
    }

    /** Runs a DSI call, turning its failures into SQLExceptions. */
    public <T> T call(Call<T> in_call) throws SQLException
    {
        try
        {
            return in_call.run();
        }
        catch (ErrorException e)
        {
            throw toSQLException(e);
        }
        catch (RuntimeException e)
        {
            // Other runtime failures become HY000, such as the IllegalArgumentException without a
            // message from SDataConverter. A null message gives the text "null". Errors still pass
            // through unchanged.
            throw new SQLException(String.valueOf(e.getMessage()), "HY000", e);
        }
    }

    /** Wrapper.unwrap for in_self. */
    public <T> T unwrap(Object in_self, Class<T> in_iface) throws SQLException
    {
        if (!in_iface.isInstance(in_self))
        {
            // CONVERSION_ERROR maps to state 22018 in sqlState.
            throw error(DSIMessageKey.CONVERSION_ERROR, in_self.getClass().getName(), in_iface.getName());
        }
        return in_iface.cast(in_self);
    }

    /** @return A new collector of warnings worded like the errors. */
    public Warnings newWarnings() { return new Warnings(); }

    /** Collects the posted warnings as a chain of SQLWarnings. */
    public final class Warnings implements IWarningListener
    {
        /**
         * Head of the chain; null when nothing has been posted since the last clear.
         */
        private SQLWarning m_first;

        @Override
        public synchronized void postWarning(Warning in_warning)
        {
            SQLWarning warning = new SQLWarning(
                m_messages.loadMessage(locale(), in_warning.getComponentId(), in_warning.getMessageKey()),
                in_warning.getWarningCode().getSqlState());
            if (null == m_first)
            {
                m_first = warning;
            }
            else
            {
                // setNextWarning appends at the end of the chain, so the warnings stay in posting
                // order.
                m_first.setNextWarning(warning);
            }
        }

        public synchronized SQLWarning get() { return m_first; }
        public synchronized void clear() { m_first = null; }
    }
}
