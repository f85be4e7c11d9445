package com.zenbebex.dsi.exceptions;

import com.zenbebex.support.exceptions.ErrorException;

/**
 * Thrown when a utility fails.
 */
public class UtilsException extends ErrorException
{
    /**
     * Kept fixed so the serial form stays stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param in_componentId The component whose messages hold the text.
     * @param in_messageKey  The key of the text.
     * @param in_parameters  The parameters of the text.
     */
    public UtilsException(int in_componentId, String in_messageKey, String... in_parameters)
    {
        // Arguments reach ErrorException unchanged; no parameters is allowed.
        super(in_componentId, in_messageKey, in_parameters);
    }
}
