package com.zenbebex.dsi.core.interfaces;

import com.zenbebex.support.ILogger;
import com.zenbebex.support.exceptions.ErrorException;

/**
 * An environment: it makes connections.
 */
public interface IEnvironment
{
    /**
     * @return A new connection, not yet connected.
     * @throws ErrorException When it cannot be made.
     */
    IConnection createConnection() throws ErrorException;

    /**
     * @return The environment's logger.
     */
    ILogger getLog();

    /**
     * Releases the environment.
     */
    void close();
}
