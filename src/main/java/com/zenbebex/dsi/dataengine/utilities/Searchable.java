package com.zenbebex.dsi.dataengine.utilities;

/**
 * How a column can be used in a WHERE clause; the ordinals are JDBC's codes.
 */
public enum Searchable
{
    /**
     * Ordinals 0 to 3 match DatabaseMetaData's typePredNone, typePredChar, typePredBasic and
     * typeSearchable, so keep the order.
     */
    PREDICATE_NONE,
    PREDICATE_CHAR,
    PREDICATE_BASIC,
    SEARCHABLE
}
