package com.zenbebex.support;

import java.util.Locale;

/**
 * A named logger for the driver's trace output.
 */
public interface ILogger
{
    /**
     * @return True when the finest level, used for function entrance traces, is enabled.
     */
    boolean isTraceEnabled();

    /**
     * Writes one trace line at the finest level.
     *
     * @param in_className  The class the trace comes from.
     * @param in_methodName The method the trace comes from.
     * @param in_message    The text to write.
     */
    void trace(String in_className, String in_methodName, String in_message);

    /**
     * @return The locale of this logger's messages.
     */
    Locale getLocale();

    /**
     * Sets the locale of this logger's messages.
     *
     * @param in_locale The locale.
     */
    void setLocale(Locale in_locale);
}
