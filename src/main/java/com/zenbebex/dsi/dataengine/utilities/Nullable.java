package com.zenbebex.dsi.dataengine.utilities;

/**
 * Whether a column takes NULL; the ordinals are JDBC's codes.
 */
public enum Nullable
{
    /**
     * Order matters: 0, 1, 2 match DatabaseMetaData's columnNoNulls, columnNullable and
     * columnNullableUnknown.
     */
    NO_NULLS,
    NULLABLE,
    UNKNOWN
}
