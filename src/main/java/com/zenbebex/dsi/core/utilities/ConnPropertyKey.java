/*
 * Defines the integer keys that identify connection properties and builds, once at class load, a
 * set of the keys it registers, which keySet() hands out as a read-only view. The keys fall into
 * two numeric ranges: a sequential block starting at 0 and a second block starting at 1000.
 * Membership in keySet() comes only from the static block's add calls, not from declaring a
 * constant, so a key can exist as a constant without being in the set. The class holds no
 * per-instance state; callers use the constants directly and query keySet() when they need to know
 * which keys are registered.
 */
package com.zenbebex.dsi.core.utilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * All members are static, and no constructor is declared, so Java supplies a public no-argument
 * one; an instance would carry nothing of its own and everything is reached through the class
 * name.
 */
public class ConnPropertyKey {

    /**
     * Zero sits below the sequential block that starts at 1, so it cannot collide with any
     * ordinary property key in either range.
     */
    public static final int DSI_CONN_ALL = 0;

    /**
     * Every key here is a static final int initialised with a literal, so it is a compile-time
     * constant that javac copies into each class that uses it; changing a value has no effect on
     * those classes until they are recompiled.
     */
    public static final int DSI_ACCESSIBLE_PROCEDURES = 1;
    public static final int DSI_ACCESSIBLE_TABLES = 2;
    public static final int DSI_ADVANCED_CURSOR_TYPES = 3;
    public static final int DSI_AGGREGATE_FUNCTIONS = 4;
    public static final int DSI_ALTER_DOMAIN = 5;
    public static final int DSI_ALTER_TABLE = 6;
    public static final int DSI_BOOKMARK_PERSISTENCE = 7;
    public static final int DSI_CATALOG_LOCATION = 8;
    public static final int DSI_CATALOG_NAME = 9;
    public static final int DSI_CATALOG_NAME_SEPARATOR = 10;
    public static final int DSI_CATALOG_TERM = 11;
    public static final int DSI_CATALOG_USAGE = 12;
    public static final int DSI_COLLATION_SEQ = 13;
    public static final int DSI_COLUMN_ALIAS = 14;
    public static final int DSI_CONCAT_NULL_BEHAVIOR = 15;
    public static final int DSI_CONN_ACCESS_MODE = 16;
    public static final int DSI_CONN_ANSI_APP = 17;
    public static final int DSI_CONN_AUTO_IPD = 18;
    public static final int DSI_CONN_AUTOCOMMIT = 19;
    public static final int DSI_CONN_CONNECTION_DEAD = 20;
    public static final int DSI_CONN_CONNECTION_TIMEOUT = 21;
    public static final int DSI_CONN_CURRENT_CATALOG = 22;
    public static final int DSI_CONN_LOGIN_TIMEOUT = 23;
    public static final int DSI_CONN_PACKET_SIZE = 24;
    public static final int DSI_CONN_QUIET_MODE = 25;
    public static final int DSI_CONN_TRANSACTION_ISOLATION = 26;
    /**
     * This key is declared among the values in the twenties but numbered 166, after
     * DSI_MAX_PARAMSET_COUNT; identity comes from the number alone, so the next declaration
     * resumes the sequence at 27 and nothing depends on where a line sits in the list.
     */
    public static final int DSI_CONN_SHOULD_COMPRESS = 166;
    public static final int DSI_CONVERT_FUNCTIONS = 27;
    public static final int DSI_CORRELATION_NAME = 28;
    public static final int DSI_CREATE_ASSERTION = 29;
    public static final int DSI_CREATE_CHARACTER_SET = 30;
    public static final int DSI_CREATE_COLLATION = 31;
    public static final int DSI_CREATE_DOMAIN = 32;
    public static final int DSI_CREATE_SCHEMA = 33;
    public static final int DSI_CREATE_TABLE = 34;
    public static final int DSI_CREATE_TRANSLATION = 35;
    public static final int DSI_CREATE_VIEW = 36;
    public static final int DSI_CURSOR_COMMIT_BEHAVIOR = 37;
    public static final int DSI_CURSOR_ROLLBACK_BEHAVIOR = 38;
    public static final int DSI_CURSOR_SENSITIVITY = 39;
    public static final int DSI_DATA_SOURCE_READ_ONLY = 40;
    public static final int DSI_DBMS_NAME = 41;
    public static final int DSI_DBMS_VER = 42;
    public static final int DSI_DATETIME_LITERALS = 43;
    public static final int DSI_DDL_INDEX = 44;
    public static final int DSI_DEFAULT_TXN_ISOLATION = 45;
    public static final int DSI_DESCRIBE_PARAMETER = 46;
    public static final int DSI_DROP_ASSERTION = 47;
    public static final int DSI_DROP_CHARACTER_SET = 48;
    public static final int DSI_DROP_COLLATION = 49;
    public static final int DSI_DROP_DOMAIN = 50;
    public static final int DSI_DROP_SCHEMA = 51;
    public static final int DSI_DROP_TABLE = 52;
    public static final int DSI_DROP_TRANSLATION = 53;
    public static final int DSI_DROP_VIEW = 54;
    public static final int DSI_EXPRESSIONS_IN_ORDERBY = 55;
    public static final int DSI_GROUP_BY = 56;
    public static final int DSI_IDENTIFIER_CASE = 57;
    public static final int DSI_IDENTIFIER_QUOTE_CHAR = 58;
    public static final int DSI_INDEX_KEYWORDS = 59;
    public static final int DSI_INSERT_STATEMENT = 60;
    public static final int DSI_INTEGRITY = 61;
    public static final int DSI_KEYWORDS = 62;
    public static final int DSI_LIKE_ESCAPE_CLAUSE = 63;
    public static final int DSI_MAX_ASYNC_CONCURRENT_STATEMENTS = 64;
    public static final int DSI_MAX_BINARY_LITERAL_LEN = 65;
    public static final int DSI_MAX_CATALOG_NAME_LEN = 66;
    public static final int DSI_MAX_CHAR_LITERAL_LEN = 67;
    public static final int DSI_MAX_COLUMN_NAME_LEN = 68;
    public static final int DSI_MAX_COLUMNS_IN_GROUP_BY = 69;
    public static final int DSI_MAX_COLUMNS_IN_INDEX = 70;
    public static final int DSI_MAX_COLUMNS_IN_ORDER_BY = 71;
    public static final int DSI_MAX_COLUMNS_IN_SELECT = 72;
    public static final int DSI_MAX_COLUMNS_IN_TABLE = 73;
    public static final int DSI_MAX_CONCURRENT_ACTIVITIES = 74;
    public static final int DSI_MAX_CURSOR_NAME_LEN = 75;
    public static final int DSI_MAX_IDENTIFIER_LEN = 76;
    public static final int DSI_MAX_INDEX_SIZE = 77;
    public static final int DSI_MAX_PROCEDURE_NAME_LEN = 78;
    public static final int DSI_MAX_ROW_SIZE = 79;
    public static final int DSI_MAX_ROW_SIZE_INCLUDES_LONG = 80;
    public static final int DSI_MAX_SCHEMA_NAME_LEN = 81;
    public static final int DSI_MAX_STATEMENT_LEN = 82;
    public static final int DSI_MAX_TABLE_NAME_LEN = 83;
    public static final int DSI_MAX_TABLES_IN_SELECT = 84;
    public static final int DSI_MAX_USER_NAME_LEN = 85;
    public static final int DSI_MULT_RESULT_SETS = 86;
    public static final int DSI_MULTIPLE_ACTIVE_TXN = 87;
    public static final int DSI_NON_NULLABLE_COLUMNS = 88;
    public static final int DSI_NULL_COLLATION = 89;
    public static final int DSI_NUMERIC_FUNCTIONS = 90;
    public static final int DSI_ODBC_SQL_CONFORMANCE = 91;
    public static final int DSI_OJ_CAPABILITIES = 92;
    public static final int DSI_ORDER_BY_COLUMNS_IN_SELECT = 93;
    public static final int DSI_OUTER_JOINS = 94;
    public static final int DSI_PARAM_ARRAY_ROW_COUNTS = 95;
    public static final int DSI_PROCEDURE_TERM = 96;
    public static final int DSI_PROCEDURES = 97;
    public static final int DSI_QUOTED_IDENTIFIER_CASE = 98;
    public static final int DSI_SCHEMA_TERM = 99;
    public static final int DSI_SCHEMA_USAGE = 100;
    public static final int DSI_SERVER_NAME = 101;
    public static final int DSI_SPECIAL_CHARACTERS = 102;
    public static final int DSI_SQL_CONFORMANCE = 103;
    public static final int DSI_STRING_FUNCTIONS = 104;
    public static final int DSI_SUBQUERIES = 105;
    public static final int DSI_SUPPORTED_SQL_BIGINT_CONVERSIONS = 106;
    public static final int DSI_SUPPORTED_SQL_BINARY_CONVERSIONS = 107;
    public static final int DSI_SUPPORTED_SQL_BIT_CONVERSIONS = 108;
    public static final int DSI_SUPPORTED_SQL_CHAR_CONVERSIONS = 109;
    public static final int DSI_SUPPORTED_SQL_GUID_CONVERSIONS = 110;
    public static final int DSI_SUPPORTED_SQL_DATE_CONVERSIONS = 111;
    public static final int DSI_SUPPORTED_SQL_DECIMAL_CONVERSIONS = 112;
    public static final int DSI_SUPPORTED_SQL_DOUBLE_CONVERSIONS = 113;
    public static final int DSI_SUPPORTED_SQL_FLOAT_CONVERSIONS = 114;
    public static final int DSI_SUPPORTED_SQL_INTEGER_CONVERSIONS = 115;
    public static final int DSI_SUPPORTED_SQL_INTERVAL_YEAR_MONTH_CONVERSIONS = 116;
    public static final int DSI_SUPPORTED_SQL_INTERVAL_DAY_TIME_CONVERSIONS = 117;
    public static final int DSI_SUPPORTED_SQL_LONGVARBINARY_CONVERSIONS = 118;
    public static final int DSI_SUPPORTED_SQL_LONGVARCHAR_CONVERSIONS = 119;
    public static final int DSI_SUPPORTED_SQL_NUMERIC_CONVERSIONS = 120;
    public static final int DSI_SUPPORTED_SQL_REAL_CONVERSIONS = 121;
    public static final int DSI_SUPPORTED_SQL_SMALLINT_CONVERSIONS = 122;
    public static final int DSI_SUPPORTED_SQL_TIME_CONVERSIONS = 123;
    public static final int DSI_SUPPORTED_SQL_TIMESTAMP_CONVERSIONS = 124;
    public static final int DSI_SUPPORTED_SQL_TINYINT_CONVERSIONS = 125;
    public static final int DSI_SUPPORTED_SQL_VARBINARY_CONVERSIONS = 126;
    public static final int DSI_SUPPORTED_SQL_VARCHAR_CONVERSIONS = 127;
    public static final int DSI_SUPPORTED_SQL_WCHAR_CONVERSIONS = 128;
    public static final int DSI_SUPPORTED_SQL_WLONGVARCHAR_CONVERSIONS = 129;
    public static final int DSI_SUPPORTED_SQL_WVARCHAR_CONVERSIONS = 130;
    public static final int DSI_SYSTEM_FUNCTIONS = 131;
    public static final int DSI_TABLE_TERM = 132;
    public static final int DSI_TIMEDATE_ADD_INTERVALS = 133;
    public static final int DSI_TIMEDATE_DIFF_INTERVALS = 134;
    public static final int DSI_TIMEDATE_FUNCTIONS = 135;
    public static final int DSI_TXN_CAPABLE = 136;
    public static final int DSI_TXN_ISOLATION_OPTION = 137;
    public static final int DSI_UNION = 138;
    public static final int DSI_USER_NAME = 139;
    public static final int DSI_BATCH_ROW_COUNT = 140;
    public static final int DSI_BATCH_SUPPORT = 141;
    public static final int DSI_DYNAMIC_CURSOR_ATTRIBUTES1 = 142;
    public static final int DSI_DYNAMIC_CURSOR_ATTRIBUTES2 = 143;
    public static final int DSI_FORWARD_ONLY_CURSOR_ATTRIBUTES1 = 144;
    public static final int DSI_FORWARD_ONLY_CURSOR_ATTRIBUTES2 = 145;
    public static final int DSI_INFO_SCHEMA_VIEWS = 146;
    public static final int DSI_KEYSET_CURSOR_ATTRIBUTES1 = 147;
    public static final int DSI_KEYSET_CURSOR_ATTRIBUTES2 = 148;
    public static final int DSI_PARAM_ARRAY_SELECTS = 149;
    public static final int DSI_ROW_UPDATES = 150;
    public static final int DSI_SEARCH_PATTERN_ESCAPE = 151;
    public static final int DSI_STATIC_CURSOR_ATTRIBUTES1 = 152;
    public static final int DSI_STATIC_CURSOR_ATTRIBUTES2 = 153;
    public static final int DSI_SQL92_DATETIME_FUNCTIONS = 154;
    public static final int DSI_SQL92_FOREIGN_KEY_DELETE_RULE = 155;
    public static final int DSI_SQL92_FOREIGN_KEY_UPDATE_RULE = 156;
    public static final int DSI_SQL92_NUMERIC_VALUE_FUNCTIONS = 157;
    public static final int DSI_SQL92_PREDICATES = 158;
    public static final int DSI_SQL92_GRANT = 159;
    public static final int DSI_SQL92_RELATIONAL_JOIN_OPERATORS = 160;
    public static final int DSI_SQL92_REVOKE = 161;
    public static final int DSI_SQL92_ROW_VALUE_CONSTRUCTOR = 162;
    public static final int DSI_SQL92_STRING_FUNCTIONS = 163;
    public static final int DSI_SQL92_VALUE_EXPRESSIONS = 164;
    /**
     * 165 is the last value of the unbroken run from 1; 166 was taken by DSI_CONN_SHOULD_COMPRESS,
     * so the run continues at 167.
     */
    public static final int DSI_MAX_PARAMSET_COUNT = 165;
    /**
     * Values 167 through 170 continue after 166 and are the highest keys in the sequential range;
     * none of the constants below 1000 goes beyond 170.
     */
    public static final int DSI_CONN_CONNECTION_STRING = 167;
    public static final int DSI_CONN_REFRESH_MODEL = 168;
    public static final int DSI_CONN_DRIVER_NAME = 169;
    public static final int DSI_CONN_DRIVER_VER = 170;

    /**
     * A second range starts at 1000, leaving 171 to 999 unused by every constant declared here, so
     * a key from one range is never equal to a key from the other.
     */
    public static final int DSI_SUPPORTS_SAVEPOINTS = 1000;
    public static final int DSI_SUPPORTS_UPDATABLE_RESULT_SETS = 1001;
    public static final int DSI_RESULT_SET_CHANGES_DETECTED = 1002;
    public static final int DSI_SUPPORTS_STORED_FUNCTIONS_USING_CALL_SYNTAX = 1003;
    public static final int DSI_MAX_VARBINARY_LEN = 1004;
    public static final int DSI_MAX_VARCHAR_LEN = 1005;
    public static final int DSI_SUPPORTS_STREAMED_BATCH_PREPARED_STMTS = 1006;
    public static final int DSI_STREAM_BUFFER_SIZE = 1007;
    public static final int DSI_CONN_CURRENT_SCHEMA = 1008;
    public static final int DSI_CONN_SAVEPOINT_IMPLICIT_BEGIN_TXN = 1009;
    /**
     * 1010 is the highest value declared; in the static block it is the first one added in the
     * group from 1000, which makes no difference because a HashSet ignores insertion order.
     */
    public static final int DSI_GET_GENERATED_KEYS = 1010;

    /**
     * The backing set is created and filled only in the static block and is never modified by any
     * method here, so its contents stay fixed once the class is initialised; callers reach it only
     * through the read-only wrapper returned by keySet().
     */
    private static final HashSet<Integer> SETTING_SET;

    static {
        // The JVM runs this static block exactly once, while it initialises the class and before
        // any static method can run, so keySet() never sees a partly filled set.
        SETTING_SET = new HashSet<>();

        /* special */
        SETTING_SET.add(DSI_CONN_ALL);

        // Each add boxes the int to an Integer; adding a value that is already present leaves the
        // set unchanged, so repeating a key here would be harmless but would also add nothing.
        SETTING_SET.add(DSI_ACCESSIBLE_PROCEDURES);
        SETTING_SET.add(DSI_ACCESSIBLE_TABLES);
        SETTING_SET.add(DSI_ADVANCED_CURSOR_TYPES);
        SETTING_SET.add(DSI_AGGREGATE_FUNCTIONS);
        SETTING_SET.add(DSI_ALTER_DOMAIN);
        SETTING_SET.add(DSI_ALTER_TABLE);
        SETTING_SET.add(DSI_BOOKMARK_PERSISTENCE);
        SETTING_SET.add(DSI_CATALOG_LOCATION);
        SETTING_SET.add(DSI_CATALOG_NAME);
        SETTING_SET.add(DSI_CATALOG_NAME_SEPARATOR);
        SETTING_SET.add(DSI_CATALOG_TERM);
        SETTING_SET.add(DSI_CATALOG_USAGE);
        SETTING_SET.add(DSI_COLLATION_SEQ);
        SETTING_SET.add(DSI_COLUMN_ALIAS);
        SETTING_SET.add(DSI_CONCAT_NULL_BEHAVIOR);
        SETTING_SET.add(DSI_CONN_ACCESS_MODE);
        SETTING_SET.add(DSI_CONN_ANSI_APP);
        SETTING_SET.add(DSI_CONN_AUTO_IPD);
        SETTING_SET.add(DSI_CONN_AUTOCOMMIT);
        SETTING_SET.add(DSI_CONN_CONNECTION_DEAD);
        SETTING_SET.add(DSI_CONN_CONNECTION_TIMEOUT);
        SETTING_SET.add(DSI_CONN_CURRENT_CATALOG);
        SETTING_SET.add(DSI_CONN_LOGIN_TIMEOUT);
        SETTING_SET.add(DSI_CONN_PACKET_SIZE);
        SETTING_SET.add(DSI_CONN_QUIET_MODE);
        SETTING_SET.add(DSI_CONN_TRANSACTION_ISOLATION);
        // The value 166 is added at its declaration position rather than its numeric position;
        // order is irrelevant to a set, so where a key is added only matters for keeping the list
        // readable.
        SETTING_SET.add(DSI_CONN_SHOULD_COMPRESS);
        SETTING_SET.add(DSI_CONVERT_FUNCTIONS);
        SETTING_SET.add(DSI_CORRELATION_NAME);
        SETTING_SET.add(DSI_CREATE_ASSERTION);
        SETTING_SET.add(DSI_CREATE_CHARACTER_SET);
        SETTING_SET.add(DSI_CREATE_COLLATION);
        SETTING_SET.add(DSI_CREATE_DOMAIN);
        SETTING_SET.add(DSI_CREATE_SCHEMA);
        SETTING_SET.add(DSI_CREATE_TABLE);
        SETTING_SET.add(DSI_CREATE_TRANSLATION);
        SETTING_SET.add(DSI_CREATE_VIEW);
        SETTING_SET.add(DSI_CURSOR_COMMIT_BEHAVIOR);
        SETTING_SET.add(DSI_CURSOR_ROLLBACK_BEHAVIOR);
        SETTING_SET.add(DSI_CURSOR_SENSITIVITY);
        SETTING_SET.add(DSI_DATA_SOURCE_READ_ONLY);
        SETTING_SET.add(DSI_DBMS_NAME);
        SETTING_SET.add(DSI_DBMS_VER);
        SETTING_SET.add(DSI_DATETIME_LITERALS);
        SETTING_SET.add(DSI_DDL_INDEX);
        SETTING_SET.add(DSI_DEFAULT_TXN_ISOLATION);
        SETTING_SET.add(DSI_DESCRIBE_PARAMETER);
        SETTING_SET.add(DSI_DROP_ASSERTION);
        SETTING_SET.add(DSI_DROP_CHARACTER_SET);
        SETTING_SET.add(DSI_DROP_COLLATION);
        SETTING_SET.add(DSI_DROP_DOMAIN);
        SETTING_SET.add(DSI_DROP_SCHEMA);
        SETTING_SET.add(DSI_DROP_TABLE);
        SETTING_SET.add(DSI_DROP_TRANSLATION);
        SETTING_SET.add(DSI_DROP_VIEW);
        SETTING_SET.add(DSI_EXPRESSIONS_IN_ORDERBY);
        SETTING_SET.add(DSI_GROUP_BY);
        SETTING_SET.add(DSI_IDENTIFIER_CASE);
        SETTING_SET.add(DSI_IDENTIFIER_QUOTE_CHAR);
        SETTING_SET.add(DSI_INDEX_KEYWORDS);
        SETTING_SET.add(DSI_INSERT_STATEMENT);
        SETTING_SET.add(DSI_INTEGRITY);
        SETTING_SET.add(DSI_KEYWORDS);
        SETTING_SET.add(DSI_LIKE_ESCAPE_CLAUSE);
        SETTING_SET.add(DSI_MAX_ASYNC_CONCURRENT_STATEMENTS);
        SETTING_SET.add(DSI_MAX_BINARY_LITERAL_LEN);
        SETTING_SET.add(DSI_MAX_CATALOG_NAME_LEN);
        SETTING_SET.add(DSI_MAX_CHAR_LITERAL_LEN);
        SETTING_SET.add(DSI_MAX_COLUMN_NAME_LEN);
        SETTING_SET.add(DSI_MAX_COLUMNS_IN_GROUP_BY);
        SETTING_SET.add(DSI_MAX_COLUMNS_IN_INDEX);
        SETTING_SET.add(DSI_MAX_COLUMNS_IN_ORDER_BY);
        SETTING_SET.add(DSI_MAX_COLUMNS_IN_SELECT);
        SETTING_SET.add(DSI_MAX_COLUMNS_IN_TABLE);
        SETTING_SET.add(DSI_MAX_CONCURRENT_ACTIVITIES);
        SETTING_SET.add(DSI_MAX_CURSOR_NAME_LEN);
        SETTING_SET.add(DSI_MAX_IDENTIFIER_LEN);
        SETTING_SET.add(DSI_MAX_INDEX_SIZE);
        SETTING_SET.add(DSI_MAX_PROCEDURE_NAME_LEN);
        SETTING_SET.add(DSI_MAX_ROW_SIZE);
        SETTING_SET.add(DSI_MAX_ROW_SIZE_INCLUDES_LONG);
        SETTING_SET.add(DSI_MAX_SCHEMA_NAME_LEN);
        SETTING_SET.add(DSI_MAX_STATEMENT_LEN);
        SETTING_SET.add(DSI_MAX_TABLE_NAME_LEN);
        SETTING_SET.add(DSI_MAX_TABLES_IN_SELECT);
        SETTING_SET.add(DSI_MAX_USER_NAME_LEN);
        SETTING_SET.add(DSI_MULT_RESULT_SETS);
        SETTING_SET.add(DSI_MULTIPLE_ACTIVE_TXN);
        SETTING_SET.add(DSI_NON_NULLABLE_COLUMNS);
        SETTING_SET.add(DSI_NULL_COLLATION);
        SETTING_SET.add(DSI_NUMERIC_FUNCTIONS);
        SETTING_SET.add(DSI_ODBC_SQL_CONFORMANCE);
        SETTING_SET.add(DSI_OJ_CAPABILITIES);
        SETTING_SET.add(DSI_ORDER_BY_COLUMNS_IN_SELECT);
        SETTING_SET.add(DSI_OUTER_JOINS);
        SETTING_SET.add(DSI_PARAM_ARRAY_ROW_COUNTS);
        SETTING_SET.add(DSI_PROCEDURE_TERM);
        SETTING_SET.add(DSI_PROCEDURES);
        SETTING_SET.add(DSI_QUOTED_IDENTIFIER_CASE);
        SETTING_SET.add(DSI_SCHEMA_TERM);
        SETTING_SET.add(DSI_SCHEMA_USAGE);
        SETTING_SET.add(DSI_SERVER_NAME);
        SETTING_SET.add(DSI_SPECIAL_CHARACTERS);
        SETTING_SET.add(DSI_SQL_CONFORMANCE);
        SETTING_SET.add(DSI_STRING_FUNCTIONS);
        SETTING_SET.add(DSI_SUBQUERIES);
        SETTING_SET.add(DSI_SUPPORTED_SQL_BIGINT_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_BINARY_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_BIT_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_CHAR_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_GUID_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_DATE_CONVERSIONS);
        // DOUBLE (113) is added before DECIMAL (112), the reverse of their declaration order; the
        // resulting set is the same either way.
        SETTING_SET.add(DSI_SUPPORTED_SQL_DOUBLE_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_DECIMAL_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_FLOAT_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_INTEGER_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_INTERVAL_YEAR_MONTH_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_INTERVAL_DAY_TIME_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_LONGVARBINARY_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_LONGVARCHAR_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_NUMERIC_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_REAL_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_SMALLINT_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_TIME_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_TIMESTAMP_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_TINYINT_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_VARBINARY_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_VARCHAR_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_WCHAR_CONVERSIONS);
        // WVARCHAR (130) is added before WLONGVARCHAR (129), another swap against declaration
        // order that does not change the contents.
        SETTING_SET.add(DSI_SUPPORTED_SQL_WVARCHAR_CONVERSIONS);
        SETTING_SET.add(DSI_SUPPORTED_SQL_WLONGVARCHAR_CONVERSIONS);
        SETTING_SET.add(DSI_SYSTEM_FUNCTIONS);
        SETTING_SET.add(DSI_TABLE_TERM);
        SETTING_SET.add(DSI_TIMEDATE_ADD_INTERVALS);
        SETTING_SET.add(DSI_TIMEDATE_DIFF_INTERVALS);
        SETTING_SET.add(DSI_TIMEDATE_FUNCTIONS);
        SETTING_SET.add(DSI_TXN_CAPABLE);
        SETTING_SET.add(DSI_TXN_ISOLATION_OPTION);
        SETTING_SET.add(DSI_UNION);
        SETTING_SET.add(DSI_USER_NAME);
        SETTING_SET.add(DSI_BATCH_ROW_COUNT);
        SETTING_SET.add(DSI_BATCH_SUPPORT);
        SETTING_SET.add(DSI_DYNAMIC_CURSOR_ATTRIBUTES1);
        SETTING_SET.add(DSI_DYNAMIC_CURSOR_ATTRIBUTES2);
        SETTING_SET.add(DSI_FORWARD_ONLY_CURSOR_ATTRIBUTES1);
        SETTING_SET.add(DSI_FORWARD_ONLY_CURSOR_ATTRIBUTES2);
        // The adds jump from 145 to 149 here: DSI_INFO_SCHEMA_VIEWS (146) and the two KEYSET
        // cursor keys (147, 148) are declared above but not added, so keySet().contains(146)
        // returns false even though the constant can still be used.
        SETTING_SET.add(DSI_PARAM_ARRAY_SELECTS);
        SETTING_SET.add(DSI_ROW_UPDATES);
        SETTING_SET.add(DSI_SEARCH_PATTERN_ESCAPE);
        SETTING_SET.add(DSI_STATIC_CURSOR_ATTRIBUTES1);
        SETTING_SET.add(DSI_STATIC_CURSOR_ATTRIBUTES2);
        SETTING_SET.add(DSI_SQL92_DATETIME_FUNCTIONS);
        SETTING_SET.add(DSI_SQL92_FOREIGN_KEY_DELETE_RULE);
        SETTING_SET.add(DSI_SQL92_FOREIGN_KEY_UPDATE_RULE);
        SETTING_SET.add(DSI_SQL92_NUMERIC_VALUE_FUNCTIONS);
        SETTING_SET.add(DSI_SQL92_PREDICATES);
        SETTING_SET.add(DSI_SQL92_GRANT);
        SETTING_SET.add(DSI_SQL92_RELATIONAL_JOIN_OPERATORS);
        SETTING_SET.add(DSI_SQL92_REVOKE);
        SETTING_SET.add(DSI_SQL92_ROW_VALUE_CONSTRUCTOR);
        SETTING_SET.add(DSI_SQL92_STRING_FUNCTIONS);
        SETTING_SET.add(DSI_SQL92_VALUE_EXPRESSIONS);
        // The adds for the sequential range end here; DSI_CONN_SHOULD_COMPRESS (166) was added
        // earlier, while the keys 167 through 170 declared above are not added anywhere, so
        // keySet() does not contain them.
        SETTING_SET.add(DSI_MAX_PARAMSET_COUNT);

        /* Settings from 1000 up */
        SETTING_SET.add(DSI_GET_GENERATED_KEYS);
        // The adds in this group cover every value from 1000 to 1010 once: 1010 first, then 1000
        // through 1009 in order.
        SETTING_SET.add(DSI_SUPPORTS_SAVEPOINTS);
        SETTING_SET.add(DSI_SUPPORTS_UPDATABLE_RESULT_SETS);
        SETTING_SET.add(DSI_RESULT_SET_CHANGES_DETECTED);
        SETTING_SET.add(DSI_SUPPORTS_STORED_FUNCTIONS_USING_CALL_SYNTAX);
        SETTING_SET.add(DSI_MAX_VARBINARY_LEN);
        SETTING_SET.add(DSI_MAX_VARCHAR_LEN);
        SETTING_SET.add(DSI_SUPPORTS_STREAMED_BATCH_PREPARED_STMTS);
        SETTING_SET.add(DSI_STREAM_BUFFER_SIZE);
        SETTING_SET.add(DSI_CONN_CURRENT_SCHEMA);
        SETTING_SET.add(DSI_CONN_SAVEPOINT_IMPLICIT_BEGIN_TXN);
    }

    /**
     * Each call wraps the same backing set in a new unmodifiable view, so calling it repeatedly
     * allocates a small wrapper but never copies the keys. For example, keySet().contains(166)
     * returns true and keySet().contains(500) returns false.
     */
    public static Set<Integer> keySet() {
        // The view reads straight through to SETTING_SET and rejects add, remove and clear with
        // UnsupportedOperationException. Its iteration order is whatever HashSet produces, which
        // Java does not promise to be numeric order or declaration order.
        return Collections.unmodifiableSet(SETTING_SET);
    }
}
