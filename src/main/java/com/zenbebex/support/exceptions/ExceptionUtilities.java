package com.zenbebex.support.exceptions;

/**
 * Helpers for locating a component's messages.
 */
public final class ExceptionUtilities
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ExceptionUtilities()
    {
    }

    /**
     * @param in_class A class.
     * @return The name of the class's package.
     */
    public static String getPackageName(Class<?> in_class)
    {
        return in_class.getPackageName();
    }
}
