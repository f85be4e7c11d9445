package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The javax.sql.DataSource over a DSI driver: it connects to the URL given to setURL.
 */
public abstract class AbstractDataSource implements javax.sql.DataSource
{
    /**
     * Static, so every data source of this class in the JVM uses the one DSI driver class set by
     * initialize.
     */
    private static String s_dsiDriverClassName;

    private String m_url;
    private int m_loginTimeout;
    private PrintWriter m_logWriter;

    /** Keeps the DSI driver's class name. */
    public static void initialize(String in_dsiDriverClassName) { s_dsiDriverClassName = in_dsiDriverClassName; }
    public void setURL(String in_url) { m_url = in_url; }
    public String getURL() { return m_url; }
    /**
     * Rebuilt from getSubProtocol on each call, e.g. "jdbc:bigquery:" for "bigquery".
     */
    private String getPrefix() { return "jdbc:" + getSubProtocol() + ":"; }

    /** @return The settings of the URL, as parseSubName reads them; empty when there is no URL. */
    protected Properties getProperties()
    {
        Properties props = new Properties();
        // A null URL, or one with another prefix, gives empty settings rather than an error.
        if (null != m_url && m_url.startsWith(getPrefix()))
        {
            parseSubName(m_url.substring(getPrefix().length()), props);
        }
        return props;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // The URL is parsed into a throwaway Properties only to validate it; getProperties parses
        // it again for the settings.
        if (null == m_url || !m_url.startsWith(getPrefix()) || !parseSubName(m_url.substring(getPrefix().length()), new Properties()))
        {
            throw new SExceptionConverter(AbstractDriver.getDSIDriver(s_dsiDriverClassName).getMessageSource(), null)
                .error(DSIMessageKey.INVALID_URL, String.valueOf(m_url));
        }
        // Only the URL's settings are passed; the missing list is discarded because a non-null URL
        // throws when settings are missing.
        return AbstractDriver.connect(s_dsiDriverClassName, m_url, getProperties(), new ArrayList<>());
    }

    /** Connects as getConnection() does: user and password are not settings of this driver. */
    public Connection getConnection(String in_user, String in_password) throws SQLException { return getConnection(); }
    public PrintWriter getLogWriter() { return m_logWriter; }
    public void setLogWriter(PrintWriter in_out) { m_logWriter = in_out; }
    public void setLoginTimeout(int in_seconds) { m_loginTimeout = in_seconds; }
    public int getLoginTimeout() { return m_loginTimeout; }

    public <T> T unwrap(Class<T> in_iface) throws SQLException
    {
        return new SExceptionConverter(AbstractDriver.getDSIDriver(s_dsiDriverClassName).getMessageSource(), null).unwrap(this, in_iface);
    }

    public boolean isWrapperFor(Class<?> in_iface) { return in_iface.isInstance(this); }

    /** @return The sub-protocol of the URLs this data source takes, e.g. "bigquery". */
    protected abstract String getSubProtocol();

    /** Puts the settings of the URL's text after "jdbc:" + sub-protocol + ":" in out_props; false when malformed. */
    protected abstract boolean parseSubName(String in_subName, Properties out_props);
}
