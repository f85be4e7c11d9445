package com.zenbebex.dsi.utilities;

/**
 * The keys of the DSI and JDBC layers' own messages, in the bundle com.zenbebex.dsi.messages; the
 * constant names are the keys.
 */
public enum DSIMessageKey
{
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
    CONVERSION_ERROR
}
