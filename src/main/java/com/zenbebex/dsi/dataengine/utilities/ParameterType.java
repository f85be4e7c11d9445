package com.zenbebex.dsi.dataengine.utilities;

/**
 * The direction of a parameter.
 */
public enum ParameterType
{
    /**
     * Ordinals follow declaration order; adding a direction before UNKNOWN shifts its ordinal.
     */
    INPUT,
    OUTPUT,
    INPUT_OUTPUT,
    RETURN_VALUE,
    UNKNOWN
}
