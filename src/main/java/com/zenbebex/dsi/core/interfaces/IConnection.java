package com.zenbebex.dsi.core.interfaces;

import com.zenbebex.dsi.core.utilities.ConnSettingRequestMap;
import com.zenbebex.dsi.core.utilities.ConnSettingResponseMap;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.Locale;

/**
 * A connection to the data source.
 */
public interface IConnection
{
    /**
     * Checks the settings before connecting.
     *
     * @param in_requestMap The connection settings.
     * @return The required settings that are missing; empty when none is.
     * @throws ErrorException When the settings cannot be read.
     */
    ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap in_requestMap) throws ErrorException;

    /**
     * Connects with the given settings.
     *
     * @param in_requestMap The connection settings.
     * @throws ErrorException When the connection fails.
     */
    void connect(ConnSettingRequestMap in_requestMap) throws ErrorException;

    /**
     * @return A new statement.
     * @throws ErrorException When it cannot be made.
     */
    IStatement createStatement() throws ErrorException;

    /**
     * @param in_key A connection property key (see ConnPropertyKey).
     * @return The property's value, or null when it is not set.
     */
    Variant getProperty(int in_key);

    /**
     * @return The connection's logger.
     */
    ILogger getConnectionLog();

    /**
     * @return The locale of the connection's messages.
     */
    Locale getLocale();

    /**
     * @param in_locale The locale of the connection's messages.
     */
    void setLocale(Locale in_locale);

    /**
     * Disconnects from the data source.
     */
    void disconnect();

    /**
     * Releases the connection.
     */
    void close();
}
