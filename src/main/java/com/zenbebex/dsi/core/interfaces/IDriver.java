package com.zenbebex.dsi.core.interfaces;

import com.zenbebex.dsi.core.impl.DSIMessageSource;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.exceptions.ErrorException;

/**
 * The driver: the root of the environment, connection and statement model.
 */
public interface IDriver
{
    /**
     * @return A new environment.
     * @throws ErrorException When it cannot be made.
     */
    IEnvironment createEnvironment() throws ErrorException;

    /**
     * @param in_key A driver property key.
     * @return The property's value, or null when it is not set.
     */
    Variant getProperty(int in_key);

    /**
     * @return The driver's logger.
     */
    ILogger getDriverLog();

    /**
     * @return The source that words the driver's messages.
     */
    DSIMessageSource getMessageSource();
}
