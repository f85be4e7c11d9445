package com.zenbebex.dsi.dataengine.utilities;

/**
 * Whether a column can be written.
 */
public enum Updatable
{
    /**
     * Ordinals 0, 1, 2 follow declaration order; reordering changes any stored or compared
     * ordinal.
     */
    READ_ONLY,
    WRITE,
    READ_WRITE_UNKNOWN
}
