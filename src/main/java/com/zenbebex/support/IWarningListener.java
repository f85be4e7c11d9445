package com.zenbebex.support;

/**
 * Receives the warnings raised while a statement runs or a result is read.
 */
public interface IWarningListener
{
    /**
     * Posts a warning.
     *
     * @param in_warning The warning.
     */
    void postWarning(Warning in_warning);
}
