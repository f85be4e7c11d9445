package com.zenbebex.dsi.utilities;

/**
 * The keys of the DSI and JDBC layers' own messages, in the bundle com.zenbebex.dsi.messages; the
 * constant names are the keys.
 */
public enum DSIMessageKey
{
    /**
     * Each constant's name() is the bundle key, so renaming a constant breaks its message lookup
     * unless the bundle changes too.
     */
    NOT_IMPLEMENTED,
    INVALID_ATTR_KEY,
    INCORRECT_TYPE,
    NUMERIC_OVERFLOW,
    REQUIRED_SETTING_NOT_FOUND,
    MISSING_REQUIRED_SETTINGS,
    INVALID_URL,
    OBJECT_CLOSED,
    OPERATION_CANCELED,
    INVALID_COLUMN_INDEX,
    INVALID_COLUMN_LABEL,
    INVALID_PARAMETER_INDEX,
    CONVERSION_ERROR,
    NO_CURRENT_ROW,
    NO_TRANSACTION,
    RESULT_SET_EXPECTED,
    ROW_COUNT_EXPECTED,
    PARAMETER_NOT_SET,
    PREPARED_QUERY_GIVEN,
    DRIVER_LOAD_ERROR,
    INVALID_ARGUMENT
}
