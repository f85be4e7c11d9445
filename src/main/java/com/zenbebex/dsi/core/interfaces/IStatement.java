package com.zenbebex.dsi.core.interfaces;

import com.zenbebex.dsi.dataengine.interfaces.IDataEngine;
import com.zenbebex.support.ILogger;

/**
 * A statement: it makes the data engine that prepares and runs queries.
 */
public interface IStatement
{
    /**
     * @return A new data engine for this statement.
     */
    IDataEngine createDataEngine();

    /**
     * @return The connection that made this statement.
     */
    IConnection getParentConnection();

    /**
     * @return The statement's logger.
     */
    ILogger getLog();

    /**
     * Releases the statement.
     */
    void close();
}
