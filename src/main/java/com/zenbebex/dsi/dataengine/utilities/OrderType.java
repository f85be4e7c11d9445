package com.zenbebex.dsi.dataengine.utilities;

/**
 * The order a metadata result is served in.
 */
public enum OrderType
{
    /** The order the metadata source gives. */
    NONE
}
