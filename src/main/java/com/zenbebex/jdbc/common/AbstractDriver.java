package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.impl.DSIMessageSource;
import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.core.interfaces.IDriver;
import com.zenbebex.dsi.core.interfaces.IEnvironment;
import com.zenbebex.dsi.core.utilities.ConnSettingRequestMap;
import com.zenbebex.dsi.core.utilities.ConnSettingResponseMap;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.dsi.utilities.DSIMessageKey;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The java.sql.Driver over a DSI driver; it also holds the connect routine the data source shares.
 */
public abstract class AbstractDriver implements java.sql.Driver
{
    /**
     * One DSI driver per class name for the whole JVM; reads and writes happen only inside the
     * synchronized getDSIDriver.
     */
    private static final Map<String, IDriver> s_dsiDrivers = new HashMap<>();
    private static String s_dsiDriverClassName;

    /** Registers in_driver with DriverManager and keeps the DSI driver's class name. */
    public static void initialize(AbstractDriver in_driver, String in_dsiDriverClassName) throws SQLException
    {
        s_dsiDriverClassName = in_dsiDriverClassName;
        // The class name is stored before registering, so DriverManager never holds this driver
        // while the name is unset.
        DriverManager.registerDriver(in_driver);
    }

    /** @return The one DSI driver of that class, made on first use. */
    static synchronized IDriver getDSIDriver(String in_className) throws SQLException
    {
        IDriver driver = s_dsiDrivers.get(in_className);
        try
        {
            // A cached driver is reused; otherwise the class's no-arg constructor makes one, which
            // is then cached.
            driver = (null == driver) ? (IDriver) Class.forName(in_className).getDeclaredConstructor().newInstance() : driver;
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            // A constructor's own exception arrives wrapped in InvocationTargetException;
            // unwrapping reports the real cause in the message and as the SQLException's cause.
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            throw new SQLException(new DSIMessageSource().loadMessage(Locale.getDefault(), DSIMessageSource.DSI_COMPONENT_ID,
                DSIMessageKey.DRIVER_LOAD_ERROR.name(), in_className, String.valueOf(cause)), "HY000", cause);
        }
        s_dsiDrivers.put(in_className, driver);
        return driver;
    }

    /** @return The part in_part of a version "MM.mm.hh.bbbb"; 0 when there is none. */
    static int versionPart(String in_version, int in_part)
    {
        try
        {
            // Parts are split on dots, e.g. "1.2.10.1000" with part 2 gives 10; a null version,
            // too few parts or a non-number gives 0.
            return Integer.parseInt(in_version.split("\\.")[in_part].trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    /**
     * The connect routine: a new DSI connection with every property as a string setting, checked
     * (the missing required settings fail together), given the Language's locale, connected, wrapped.
     * With a null in_url it only puts the missing settings in out_missing and returns null.
     */
    static SConnection connect(String in_className, String in_url, Properties in_props, List<String> out_missing)
        throws SQLException
    {
        IDriver driver = getDSIDriver(in_className);
        SExceptionConverter errors = new SExceptionConverter(driver.getMessageSource(), null);
        IEnvironment env = errors.call(driver::createEnvironment);
        IConnection conn = errors.call(env::createConnection);
        SExceptionConverter connErrors = new SExceptionConverter(driver.getMessageSource(), conn);
        ConnSettingRequestMap map = new ConnSettingRequestMap();
        // Every property becomes a string Variant, so numbers arrive as text; stringPropertyNames
        // skips entries whose key or value is not a String.
        in_props.stringPropertyNames().forEach(name -> map.setProperty(name, new Variant(in_props.getProperty(name))));
        Variant language = map.getProperty("Language");
        if (null != language && null != language.getString())
        {
            // Set before settings are checked and the connection is made; the trimmed value is
            // read as a language tag such as "de-DE".
            conn.setLocale(Locale.forLanguageTag(language.getString().trim()));
        }
        ConnSettingResponseMap missing = connErrors.call(() -> conn.updateConnectionSettings(map));
        missing.getKeysIterator().forEachRemaining(out_missing::add);
        // A null URL is the getPropertyInfo probe: it closes both objects without connecting,
        // whether or not settings are missing.
        if (!out_missing.isEmpty() || null == in_url)
        {
            conn.close();
            env.close();
            if (null == in_url)
            {
                return null;
            }
            // All missing settings fail together in one error, e.g. "A, B"; both objects are
            // already closed by then.
            throw connErrors.error(DSIMessageKey.MISSING_REQUIRED_SETTINGS, String.join(", ", out_missing));
        }
        connErrors.call(() -> {
            conn.connect(map);
            return null;
        });
        // The wrapper now owns the environment and connection; its close disconnects and closes
        // them.
        return new SConnection(driver, env, conn, connErrors, in_url);
    }

    private String getPrefix() { return "jdbc:" + getSubProtocol() + ":"; }

    /** @return The URL's settings merged with in_info; null when the URL is not this driver's. */
    private Properties parse(String in_url, Properties in_info) throws SQLException
    {
        Properties props = new Properties();
        // Null for a foreign URL lets DriverManager try the next driver, as java.sql.Driver
        // expects.
        if (!acceptsURL(in_url))
        {
            return null;
        }
        if (!parseSubName(in_url.substring(getPrefix().length()), props))
        {
            throw new SExceptionConverter(getDSIDriver(s_dsiDriverClassName).getMessageSource(), null)
                .error(DSIMessageKey.INVALID_URL, in_url);
        }
        // in_info is copied after the URL's settings, so on a clash in_info wins.
        if (null != in_info)
        {
            in_info.stringPropertyNames().forEach(name -> props.setProperty(name, in_info.getProperty(name)));
        }
        return props;
    }

    @Override
    public Connection connect(String in_url, Properties in_info) throws SQLException
    {
        Properties props = parse(in_url, in_info);
        return (null == props) ? null : connect(s_dsiDriverClassName, in_url, props, new ArrayList<>());
    }

    /** @return The required settings still missing. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String in_url, Properties in_info) throws SQLException
    {
        Properties props = parse(in_url, in_info);
        List<String> missing = new ArrayList<>();
        if (null != props)
        {
            connect(s_dsiDriverClassName, null, props, missing);
        }
        // Each missing key becomes a required entry with no value; an empty array means nothing is
        // missing or the URL is foreign.
        return missing.stream().map(key -> {
            DriverPropertyInfo info = new DriverPropertyInfo(key, null);
            info.required = true;
            return info;
        }).toArray(DriverPropertyInfo[]::new);
    }

    private int versionPart(int in_part)
    {
        try
        {
            // A DSI driver that fails to load gives 0 instead of an exception.
            return versionPart(getDSIDriver(s_dsiDriverClassName).getProperty(5).getString(), in_part);
        }
        catch (SQLException e)
        {
            return 0;
        }
    }

    public boolean acceptsURL(String in_url) { return null != in_url && in_url.startsWith(getPrefix()); }
    public int getMajorVersion() { return versionPart(0); }
    public int getMinorVersion() { return versionPart(1); }
    public boolean jdbcCompliant() { return false; }

    /** @return The sub-protocol of the URLs this driver takes, e.g. "bigquery". */
    protected abstract String getSubProtocol();

    /** Puts the settings of the URL's text after "jdbc:" + sub-protocol + ":" in out_props; false when malformed. */
    protected abstract boolean parseSubName(String in_subName, Properties out_props);
}
