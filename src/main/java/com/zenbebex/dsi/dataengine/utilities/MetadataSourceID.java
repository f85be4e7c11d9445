package com.zenbebex.dsi.dataengine.utilities;

/**
 * The catalog calls a data engine serves.
 */
public enum MetadataSourceID
{
    /**
     * Ordinals follow declaration order, so inserting a constant shifts every later one.
     */
    CATALOG_ONLY,
    CATALOG_SCHEMA_ONLY,
    TABLES,
    COLUMNS,
    TYPE_INFO,
    TABLETYPE_ONLY,
    PRIMARY_KEYS
}
