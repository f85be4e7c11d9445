package com.zenbebex.dsi.core.impl;

import com.zenbebex.support.ILogger;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An ILogger over java.util.logging: the logger "com.zenbebex." + its name, traced at FINEST, so a
 * program turns it on with the usual logging configuration.
 */
public class DSILogger implements ILogger
{
    private final Logger m_logger;
    /**
     * Kept only for callers; trace does not use it.
     */
    private Locale m_locale = Locale.getDefault();

    /**
     * @param in_name The logger's name below "com.zenbebex.".
     */
    public DSILogger(String in_name)
    {
        // Logger.getLogger returns the same logger for the same name, so DSILoggers with equal
        // names share their level and handlers.
        m_logger = Logger.getLogger("com.zenbebex." + in_name);
    }

    @Override
    public boolean isTraceEnabled()
    {
        // Callers can check this before building costly trace text. It is true only when FINEST is
        // enabled for this logger or inherited from a parent.
        return m_logger.isLoggable(Level.FINEST);
    }

    @Override
    public void trace(String in_className, String in_methodName, String in_message)
    {
        m_logger.logp(Level.FINEST, in_className, in_methodName, in_message);
    }

    @Override
    public Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public void setLocale(Locale in_locale)
    {
        m_locale = in_locale;
    }
}
