/*
 * Answers the JDBC DatabaseMetaData calls for one SConnection. Supported catalog queries check
 * that the connection is open, create a DSI statement and wrap the data engine's metadata result
 * in an SResultSet. Capability questions read connection properties through str, num, count and
 * yes. Bit-mask properties are decoded by functions and by supportsConvert. The remaining answers
 * are fixed constants, and the unsupported catalog queries throw the NOT_IMPLEMENTED error from
 * the connection's SExceptionConverter.
 */
package com.zenbebex.jdbc.common;

import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceID;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.zenbebex.dsi.core.utilities.ConnPropertyKey.*;
import static java.sql.Types.*;

/**
 * The java.sql.DatabaseMetaData: catalog calls go to the data engine's metadata results, the other
 * answers to the connection's and the DSI driver's properties (ConnPropertyKey numbers).
 */
public class SDatabaseMetaData implements DatabaseMetaData
{
    /** The SQL_CVT bits in order (bit i is CVT_TYPES[i]; 0 for an unused bit). */
    private static final int[] CVT_TYPES = {CHAR, NUMERIC, DECIMAL, INTEGER, SMALLINT,
        FLOAT, REAL, DOUBLE, VARCHAR, LONGVARCHAR, BINARY, VARBINARY, BIT,
        TINYINT, BIGINT, DATE, TIME, TIMESTAMP, LONGVARBINARY, 0, 0, NCHAR,
        LONGNVARCHAR, NVARCHAR};
    /** The DSI_SUPPORTED_SQL_<type>_CONVERSIONS property of each type of CVT_TYPES. */
    private static final int[] CVT_KEYS = {DSI_SUPPORTED_SQL_CHAR_CONVERSIONS, DSI_SUPPORTED_SQL_NUMERIC_CONVERSIONS,
        DSI_SUPPORTED_SQL_DECIMAL_CONVERSIONS, DSI_SUPPORTED_SQL_INTEGER_CONVERSIONS,
        DSI_SUPPORTED_SQL_SMALLINT_CONVERSIONS, DSI_SUPPORTED_SQL_FLOAT_CONVERSIONS, DSI_SUPPORTED_SQL_REAL_CONVERSIONS,
        DSI_SUPPORTED_SQL_DOUBLE_CONVERSIONS, DSI_SUPPORTED_SQL_VARCHAR_CONVERSIONS,
        DSI_SUPPORTED_SQL_LONGVARCHAR_CONVERSIONS, DSI_SUPPORTED_SQL_BINARY_CONVERSIONS,
        DSI_SUPPORTED_SQL_VARBINARY_CONVERSIONS, DSI_SUPPORTED_SQL_BIT_CONVERSIONS,
        DSI_SUPPORTED_SQL_TINYINT_CONVERSIONS, DSI_SUPPORTED_SQL_BIGINT_CONVERSIONS, DSI_SUPPORTED_SQL_DATE_CONVERSIONS,
        DSI_SUPPORTED_SQL_TIME_CONVERSIONS, DSI_SUPPORTED_SQL_TIMESTAMP_CONVERSIONS,
        DSI_SUPPORTED_SQL_LONGVARBINARY_CONVERSIONS, 0, 0, DSI_SUPPORTED_SQL_WCHAR_CONVERSIONS,
        DSI_SUPPORTED_SQL_WLONGVARCHAR_CONVERSIONS, DSI_SUPPORTED_SQL_WVARCHAR_CONVERSIONS};

    /**
     * Every property lookup, error and metadata statement goes through this connection.
     */
    private final SConnection m_connection;

    SDatabaseMetaData(SConnection in_connection) { m_connection = in_connection; }
    /**
     * Returns rather than throws, so methods that must return a value can write throw unsup().
     */
    private SQLException unsup() { return m_connection.getErrors().unsupported(); }
    private String str(int in_key) { return m_connection.property(in_key); }
    /**
     * A missing property counts as 0. Present text is trimmed and parsed as a long, so non-numeric
     * text throws NumberFormatException.
     */
    private long num(int in_key) { String value = str(in_key); return (null == value) ? 0 : Long.parseLong(value.trim()); }
    /**
     * Clamps values above Integer.MAX_VALUE for the int-returning limits; a missing property gives
     * 0.
     */
    private int count(int in_key) { return (int) Math.min(Integer.MAX_VALUE, num(in_key)); }
    /**
     * Only the exact text "Y" is true, so a missing property or "y" gives false.
     */
    private boolean yes(int in_key) { return "Y".equals(str(in_key)); }

    /** @return The names of the bits set in property in_key; "-" names an unused bit. */
    private String functions(int in_key, String in_names)
    {
        // A missing mask property reads as 0 and yields the empty string.
        long bits = num(in_key);
        String[] names = in_names.split(" ");
        // Bit i of the property selects the i-th space-separated name. For example, a numeric
        // value of 5 sets bits 0 and 2 and yields "ABS,ASIN". A "-" name keeps its bit's place but
        // is never reported.
        return IntStream.range(0, names.length).filter(i -> 0 != (bits & (1L << i)) && !"-".equals(names[i]))
            .mapToObj(i -> names[i]).collect(Collectors.joining(","));
    }

    private ResultSet metadata(MetadataSourceID in_id, Object... in_args) throws SQLException
    {
        // Checked first, so no DSI statement is created on a closed connection.
        m_connection.checkOpen();
        SExceptionConverter errors = m_connection.getErrors();
        // A fresh DSI statement is created for every metadata call. errors.call turns an
        // ErrorException or a RuntimeException from the DSI layer into an SQLException.
        IStatement statement = errors.call(m_connection.getDSIConnection()::createStatement);
        // in_args reach the data engine in the order of the JDBC call's own arguments.
        return new SResultSet(m_connection, null,
            errors.call(() -> statement.createDataEngine().makeNewMetadataResult(in_id, in_args)), 0, 0);
    }

    private static int cvtIndex(int in_type)
    {
        // BOOLEAN has no bit of its own and is looked up as BIT. The 0 != type test keeps type
        // code 0 from matching the unused slots that hold 0.
        int type = (BOOLEAN == in_type) ? BIT : in_type;
        return IntStream.range(0, CVT_TYPES.length).filter(i -> 0 != type && type == CVT_TYPES[i]).findFirst().orElse(-1);
    }

    @Override
    public boolean supportsConvert(int in_fromType, int in_toType)
    {
        int from = cvtIndex(in_fromType);
        int to = cvtIndex(in_toType);
        // For INTEGER to VARCHAR, from is 3 and to is 8, so the INTEGER conversions property is
        // read and bit 8 (value 256) is tested. A type with no slot gives -1, and the answer is
        // false.
        return 0 <= from && 0 <= to && 0 != (num(CVT_KEYS[from]) & (1L << to));
    }

    /**
     * Throws CONVERSION_ERROR when this object is not an instance of in_iface.
     */
    public <T> T unwrap(Class<T> in_iface) throws SQLException { return m_connection.getErrors().unwrap(this, in_iface); }
    public boolean isWrapperFor(Class<?> t) { return t.isInstance(this); }
    /**
     * Fails on a closed connection instead of handing it out.
     */
    public Connection getConnection() throws SQLException { m_connection.checkOpen(); return m_connection; }
    public String getURL() { return m_connection.getURL(); }
    public String getUserName() { return null; }
    public ResultSet getCatalogs() throws SQLException { return metadata(MetadataSourceID.CATALOG_ONLY); }
    /**
     * Two nulls stand for the catalog and the schema, so the engine gets the same argument count
     * as from the two-argument form.
     */
    public ResultSet getSchemas() throws SQLException { return metadata(MetadataSourceID.CATALOG_SCHEMA_ONLY, null, null); }
    public ResultSet getSchemas(String c, String s) throws SQLException { return metadata(MetadataSourceID.CATALOG_SCHEMA_ONLY, c, s); }
    /**
     * The types array travels as a single element of in_args, after catalog, schema and table
     * pattern.
     */
    public ResultSet getTables(String c, String s, String t, String[] types) throws SQLException { return metadata(MetadataSourceID.TABLES, c, s, t, types); }
    public ResultSet getColumns(String c, String s, String t, String col) throws SQLException { return metadata(MetadataSourceID.COLUMNS, c, s, t, col); }
    /**
     * Takes no arguments, so the engine gets an empty in_args.
     */
    public ResultSet getTypeInfo() throws SQLException { return metadata(MetadataSourceID.TYPE_INFO); }
    public ResultSet getTableTypes() throws SQLException { return metadata(MetadataSourceID.TABLETYPE_ONLY); }
    public ResultSet getPrimaryKeys(String c, String s, String t) throws SQLException { return metadata(MetadataSourceID.PRIMARY_KEYS, c, s, t); }
    /**
     * Both DBMS answers come straight from connection properties; the two version numbers below
     * parse the same property.
     */
    public String getDatabaseProductName() { return str(DSI_DBMS_NAME); }
    public String getDatabaseProductVersion() { return str(DSI_DBMS_VER); }
    public int getDatabaseMajorVersion() { return AbstractDriver.versionPart(str(DSI_DBMS_VER), 0); }
    public int getDatabaseMinorVersion() { return AbstractDriver.versionPart(str(DSI_DBMS_VER), 1); }
    /**
     * Name and version come from the DSI driver's own properties, not from the connection's.
     */
    public String getDriverName() { return m_connection.getDSIDriver().getProperty(3).getString(); }
    public String getDriverVersion() { return m_connection.getDSIDriver().getProperty(5).getString(); }
    /**
     * Both driver version numbers are derived from the text getDriverVersion returns.
     */
    public int getDriverMajorVersion() { return AbstractDriver.versionPart(getDriverVersion(), 0); }
    public int getDriverMinorVersion() { return AbstractDriver.versionPart(getDriverVersion(), 1); }
    public int getJDBCMajorVersion() { return 4; }
    public int getJDBCMinorVersion() { return 1; }
    public String getCatalogTerm() { return str(DSI_CATALOG_TERM); }
    public String getSchemaTerm() { return str(DSI_SCHEMA_TERM); }
    public String getProcedureTerm() { return "procedure"; }
    public String getIdentifierQuoteString() { return str(DSI_IDENTIFIER_QUOTE_CHAR); }
    public String getCatalogSeparator() { return "."; }
    public boolean isCatalogAtStart() { return true; }
    /**
     * Read through yes, so only "Y" makes the data source read-only; the two procedure flags below
     * follow the same rule.
     */
    public boolean isReadOnly() { return yes(DSI_DATA_SOURCE_READ_ONLY); }
    public boolean allProceduresAreCallable() { return yes(DSI_ACCESSIBLE_PROCEDURES); }
    public boolean supportsStoredProcedures() { return yes(DSI_PROCEDURES); }
    /**
     * The name and count limits go through count, so a missing property reports 0.
     */
    public int getMaxCatalogNameLength() { return count(DSI_MAX_CATALOG_NAME_LEN); }
    public int getMaxColumnNameLength() { return count(DSI_MAX_COLUMN_NAME_LEN); }
    public int getMaxSchemaNameLength() { return count(DSI_MAX_SCHEMA_NAME_LEN); }
    public int getMaxTableNameLength() { return count(DSI_MAX_TABLE_NAME_LEN); }
    public int getMaxColumnsInTable() { return count(DSI_MAX_COLUMNS_IN_TABLE); }
    public int getMaxTablesInSelect() { return count(DSI_MAX_TABLES_IN_SELECT); }
    /**
     * A property value of 1 makes both correlation answers true. A value of 2 makes only this one
     * true. Any other value makes both false.
     */
    public boolean supportsTableCorrelationNames() { return 1 == num(DSI_CORRELATION_NAME) || 2 == num(DSI_CORRELATION_NAME); }
    public boolean supportsDifferentTableCorrelationNames() { return 1 == num(DSI_CORRELATION_NAME); }
    /**
     * Any nonzero outer-join mask answers both outer and limited outer joins. Full outer joins
     * need bit 0x4, so a value of 3 gives true, true and false.
     */
    public boolean supportsOuterJoins() { return 0 != num(DSI_OJ_CAPABILITIES); }
    public boolean supportsLimitedOuterJoins() { return 0 != num(DSI_OJ_CAPABILITIES); }
    public boolean supportsFullOuterJoins() { return 0 != (num(DSI_OJ_CAPABILITIES) & 0x4); }
    /**
     * Any set bit in the convert-functions mask answers true; pairs of types are checked by
     * supportsConvert(int, int).
     */
    public boolean supportsConvert() { return 0 != num(DSI_CONVERT_FUNCTIONS); }

    @Override
    public String getNumericFunctions()
    {
        // ABS is bit 0, ATAN2 bit 4 and TRUNCATE bit 23. The second literal's leading space keeps
        // POWER and RADIANS as separate names.
        return functions(DSI_NUMERIC_FUNCTIONS, "ABS ACOS ASIN ATAN ATAN2 CEILING COS COT EXP FLOOR LOG MOD SIGN SIN SQRT TAN PI RAND DEGREES LOG10 POWER"
            + " RADIANS ROUND TRUNCATE");
    }

    @Override
    public String getStringFunctions()
    {
        // The "-" at position 16 holds bit 16 in place without reporting it, so SOUNDEX stays at
        // bit 17 and POSITION ends at bit 25.
        return functions(DSI_STRING_FUNCTIONS, "CONCAT INSERT LEFT LTRIM LENGTH LOCATE LCASE REPEAT REPLACE RIGHT RTRIM SUBSTRING UCASE ASCII CHAR DIFFERENCE"
            + " - SOUNDEX SPACE BIT_LENGTH CHAR_LENGTH CHARACTER_LENGTH OCTET_LENGTH POSITION");
    }

    @Override
    public String getTimeDateFunctions()
    {
        // NOW is bit 0, TIMESTAMPADD bit 13 and EXTRACT bit 20.
        return functions(DSI_TIMEDATE_FUNCTIONS, "NOW CURDATE DAYOFMONTH DAYOFWEEK DAYOFYEAR MONTH QUARTER WEEK YEAR CURTIME HOUR MINUTE SECOND TIMESTAMPADD"
            + " TIMESTAMPDIFF DAYNAME MONTHNAME CURRENT_DATE CURRENT_TIME CURRENT_TIMESTAMP EXTRACT");
    }

    /**
     * USER is bit 0, DATABASE bit 1 and IFNULL bit 2; higher bits have no name and are ignored.
     */
    public String getSystemFunctions() { return functions(DSI_SYSTEM_FUNCTIONS, "USER DATABASE IFNULL"); }
    public String getSQLKeywords() { return ""; }
    /**
     * The Java literal is a single backslash character.
     */
    public String getSearchStringEscape() { return "\\"; }
    public String getExtraNameCharacters() { return ""; }
    public boolean allTablesAreSelectable() { return true; }
    public boolean nullsAreSortedHigh() { return false; }
    /**
     * Of the four null-ordering answers, only sorted-low is true.
     */
    public boolean nullsAreSortedLow() { return true; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean usesLocalFiles() { return false; }
    public boolean usesLocalFilePerTable() { return false; }
    public boolean supportsMixedCaseIdentifiers() { return false; }
    public boolean storesUpperCaseIdentifiers() { return false; }
    public boolean storesLowerCaseIdentifiers() { return false; }
    /**
     * Identifiers, quoted or not, are reported as stored in mixed case, with no case folding.
     */
    public boolean storesMixedCaseIdentifiers() { return true; }
    public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    public boolean supportsAlterTableWithAddColumn() { return false; }
    public boolean supportsAlterTableWithDropColumn() { return false; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean supportsExpressionsInOrderBy() { return true; }
    public boolean supportsOrderByUnrelated() { return true; }
    public boolean supportsGroupBy() { return true; }
    public boolean supportsGroupByUnrelated() { return true; }
    public boolean supportsGroupByBeyondSelect() { return true; }
    public boolean supportsLikeEscapeClause() { return false; }
    /**
     * None of the flags from here down to the grammar levels reads a property; each is a fixed
     * answer.
     */
    public boolean supportsMultipleResultSets() { return false; }
    public boolean supportsMultipleTransactions() { return false; }
    public boolean supportsNonNullableColumns() { return true; }
    public boolean supportsMinimumSQLGrammar() { return true; }
    public boolean supportsCoreSQLGrammar() { return false; }
    public boolean supportsExtendedSQLGrammar() { return false; }
    public boolean supportsANSI92EntryLevelSQL() { return true; }
    public boolean supportsANSI92IntermediateSQL() { return false; }
    public boolean supportsANSI92FullSQL() { return false; }
    public boolean supportsIntegrityEnhancementFacility() { return false; }
    public boolean supportsSchemasInDataManipulation() { return true; }
    public boolean supportsSchemasInProcedureCalls() { return false; }
    public boolean supportsSchemasInTableDefinitions() { return true; }
    public boolean supportsSchemasInIndexDefinitions() { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    public boolean supportsCatalogsInDataManipulation() { return true; }
    public boolean supportsCatalogsInProcedureCalls() { return false; }
    public boolean supportsCatalogsInTableDefinitions() { return true; }
    public boolean supportsCatalogsInIndexDefinitions() { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsPositionedDelete() { return false; }
    public boolean supportsPositionedUpdate() { return false; }
    public boolean supportsSelectForUpdate() { return false; }
    public boolean supportsSubqueriesInComparisons() { return true; }
    public boolean supportsSubqueriesInExists() { return true; }
    public boolean supportsSubqueriesInIns() { return true; }
    public boolean supportsSubqueriesInQuantifieds() { return true; }
    public boolean supportsCorrelatedSubqueries() { return true; }
    public boolean supportsUnion() { return true; }
    public boolean supportsUnionAll() { return true; }
    public boolean supportsOpenCursorsAcrossCommit() { return false; }
    public boolean supportsOpenCursorsAcrossRollback() { return false; }
    public boolean supportsOpenStatementsAcrossCommit() { return false; }
    public boolean supportsOpenStatementsAcrossRollback() { return false; }
    /**
     * These limits report 0, which JDBC reads as no limit or an unknown limit.
     */
    public int getMaxBinaryLiteralLength() { return 0; }
    public int getMaxCharLiteralLength() { return 0; }
    public int getMaxColumnsInGroupBy() { return 0; }
    public int getMaxColumnsInIndex() { return 0; }
    public int getMaxColumnsInOrderBy() { return 0; }
    public int getMaxColumnsInSelect() { return 0; }
    public int getMaxConnections() { return 0; }
    public int getMaxCursorNameLength() { return 0; }
    public int getMaxIndexLength() { return 0; }
    public int getMaxProcedureNameLength() { return 0; }
    public int getMaxRowSize() { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxUserNameLength() { return 0; }
    /**
     * Only TRANSACTION_NONE is reported, and supportsTransactionIsolationLevel accepts nothing
     * else.
     */
    public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
    public boolean supportsTransactions() { return false; }
    public boolean supportsTransactionIsolationLevel(int l) { return Connection.TRANSACTION_NONE == l; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return false; }
    public boolean dataDefinitionCausesTransactionCommit() { return false; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }
    /**
     * Only forward-only result sets are supported, and only with read-only concurrency.
     */
    public boolean supportsResultSetType(int t) { return ResultSet.TYPE_FORWARD_ONLY == t; }
    public boolean supportsResultSetConcurrency(int t, int c) { return ResultSet.TYPE_FORWARD_ONLY == t && ResultSet.CONCUR_READ_ONLY == c; }
    public boolean ownUpdatesAreVisible(int t) { return false; }
    public boolean ownDeletesAreVisible(int t) { return false; }
    public boolean ownInsertsAreVisible(int t) { return false; }
    public boolean othersUpdatesAreVisible(int t) { return false; }
    public boolean othersDeletesAreVisible(int t) { return false; }
    public boolean othersInsertsAreVisible(int t) { return false; }
    public boolean updatesAreDetected(int t) { return false; }
    public boolean deletesAreDetected(int t) { return false; }
    public boolean insertsAreDetected(int t) { return false; }
    public boolean supportsBatchUpdates() { return false; }
    public boolean supportsSavepoints() { return false; }
    public boolean supportsNamedParameters() { return false; }
    public boolean supportsMultipleOpenResults() { return false; }
    public boolean supportsGetGeneratedKeys() { return false; }
    /**
     * Agrees with getResultSetHoldability: CLOSE_CURSORS_AT_COMMIT is the only holdability
     * accepted.
     */
    public boolean supportsResultSetHoldability(int h) { return ResultSet.CLOSE_CURSORS_AT_COMMIT == h; }
    public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public int getSQLStateType() { return sqlStateSQL; }
    public boolean locatorsUpdateCopy() { return false; }
    public boolean supportsStatementPooling() { return false; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    public boolean generatedKeyAlwaysReturned() { return false; }
    /**
     * From here to the end, each catalog query throws the NOT_IMPLEMENTED error, which
     * SExceptionConverter builds as an SQLFeatureNotSupportedException with state 0A000.
     */
    public ResultSet getProcedures(String c, String s, String p) throws SQLException { throw unsup(); }
    public ResultSet getProcedureColumns(String c, String s, String p, String col) throws SQLException { throw unsup(); }
    public ResultSet getColumnPrivileges(String c, String s, String t, String col) throws SQLException { throw unsup(); }
    public ResultSet getTablePrivileges(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getBestRowIdentifier(String c, String s, String t, int sc, boolean n) throws SQLException { throw unsup(); }
    public ResultSet getVersionColumns(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getImportedKeys(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getExportedKeys(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getCrossReference(String pc, String ps, String pt, String fc, String fs, String ft) throws SQLException { throw unsup(); }
    public ResultSet getIndexInfo(String c, String s, String t, boolean u, boolean a) throws SQLException { throw unsup(); }
    public ResultSet getUDTs(String c, String s, String t, int[] types) throws SQLException { throw unsup(); }
    public ResultSet getSuperTypes(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getSuperTables(String c, String s, String t) throws SQLException { throw unsup(); }
    public ResultSet getAttributes(String c, String s, String t, String a) throws SQLException { throw unsup(); }
    /**
     * Also unsupported, so callers get the same feature-not-supported error instead of an empty
     * result set.
     */
    public ResultSet getClientInfoProperties() throws SQLException { throw unsup(); }
    public ResultSet getFunctions(String c, String s, String f) throws SQLException { throw unsup(); }
    public ResultSet getFunctionColumns(String c, String s, String f, String col) throws SQLException { throw unsup(); }
    public ResultSet getPseudoColumns(String c, String s, String t, String col) throws SQLException { throw unsup(); }
}
