package com.zenbebex.dsi.core.impl;

import com.zenbebex.dsi.core.interfaces.IDriver;
import com.zenbebex.dsi.core.interfaces.IEnvironment;
import com.zenbebex.support.ILogger;

/**
 * Base of environments: it keeps the driver that made it.
 */
public abstract class DSIEnvironment implements IEnvironment
{
    private final IDriver m_driver;

    /**
     * @param in_driver The driver that makes this environment.
     */
    protected DSIEnvironment(IDriver in_driver)
    {
        m_driver = in_driver;
    }

    /**
     * @return The driver that made this environment.
     */
    public IDriver getParentDriver()
    {
        return m_driver;
    }

    @Override
    public ILogger getLog()
    {
        // Has no logger of its own, so every environment of a driver logs to the driver's logger.
        // A null driver fails here, not in the constructor.
        return m_driver.getDriverLog();
    }
}
