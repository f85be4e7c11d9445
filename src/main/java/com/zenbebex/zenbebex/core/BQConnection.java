/*
 * Implements a connection for the driver framework. The constructor publishes fixed capability
 * properties. connect reads the request map into a BQConnectionOptions object, then authenticates
 * a BQClient. createStatement hands out BQStatement objects bound to this connection.
 * updateConnectionSettings is the validation side of connect: it checks which keys must be present
 * given the values of AllowLargeResults and OAuthType. All option parsing writes into the single
 * m_settings instance created in the constructor, and connect passes that instance to BQClient
 * before filling it in. A static counter numbers connections so each gets its own log name.
 */
package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.core.impl.DSIConnection;
import com.zenbebex.dsi.core.impl.DSILogger;
import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.dsi.core.utilities.ConnPropertyKey;
import com.zenbebex.dsi.core.utilities.ConnSettingRequestMap;
import com.zenbebex.dsi.core.utilities.ConnSettingResponseMap;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.dsi.exceptions.BadAttrValException;
import com.zenbebex.dsi.exceptions.BadAuthException;
import com.zenbebex.dsi.exceptions.IncorrectTypeException;
import com.zenbebex.dsi.exceptions.NumericOverflowException;
import com.zenbebex.dsi.exceptions.UtilsException;
import com.zenbebex.zenbebex.client.BQClient;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.ILogger;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

public class BQConnection extends DSIConnection
{
    // Default connection id since connection ID does not exist in JDBC
    static private int s_connectionID = 0;

    /**
     * Created lazily by getConnectionLog; the constructor forces its creation before the counter
     * is incremented.
     */
    private ILogger m_conn_logger;
    /**
     * connect reassigns it from getConnectionOptions, which returns this same object, so the
     * reference does not change after construction.
     */
    private BQConnectionOptions m_settings;
    /**
     * Null until connect runs, so getClient returns null on a connection that has not connected.
     */
    private BQClient m_client;

    /**
     * Combined with the counter to form the log name; a counter value of 0 gives
     * BigQuery_connection_0.
     */
    static private final String LOG_PREFIX_NAME = "BigQuery_connection_";

    /**
     * The log is obtained before the counter is incremented. The first connection in the process
     * therefore logs under suffix 0 and leaves the counter at 1, and the next one uses suffix 1.
     * setDefaultProperties runs last, after m_settings exists, because it reads
     * m_settings.m_projectId.
     */
    protected BQConnection(BQEnvironment in_env) throws IncorrectTypeException, NumericOverflowException, ErrorException {
        super(in_env);
        m_conn_logger = getConnectionLog();
        LogUtilities.logFunctionEntrance(m_conn_logger, in_env);
        m_settings = new BQConnectionOptions();
        ++s_connectionID;
        setDefaultProperties();
    }

    /**
     * Get all the connection options from the connection setting request map
     *
     * @param in_requestMap
     * @return BQConnectionOptions
     * @throws UtilsException
     * @throws ErrorException
     */
    private BQConnectionOptions getConnectionOptions(ConnSettingRequestMap in_requestMap) throws UtilsException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), in_requestMap);

        // Set default values
        m_settings.m_timeout = 10;
        m_settings.m_queryDialect = BQConnectionOptions.QueryDialect.SQL;
        m_settings.m_OAuthType = false;// "Service Account" is the default OAuthType
        // Always overwritten below, because PORT is read as a required setting.
        m_settings.m_port = "443";
        m_settings.m_stringColumnLength = 65535;

        // Get Host
        Variant variant = getRequiredSetting(BQConnectionOptionKeys.HOST, in_requestMap);
        m_settings.m_host = variant.getString();

        // Get Port
        m_settings.m_port = getRequiredSetting(BQConnectionOptionKeys.PORT, in_requestMap).getString();

        // Get ProjectId
        variant = getRequiredSetting(BQConnectionOptionKeys.PROJECT_ID, in_requestMap);
        m_settings.m_projectId = variant.getString();

        // Get Optional Props
        String parm = null;
        // Any exception in this block is rethrown as CONN_OPTION_GET_ERR carrying the original
        // message. That includes the IllegalArgumentException raised for out-of-range values,
        // which is created without a message.
        try {
            // StringColumnLength
            variant = getOptionalSetting(BQConnectionOptionKeys.STRING_COULUMN_LENGTH, in_requestMap);
            parm=BQConnectionOptionKeys.STRING_COULUMN_LENGTH;
            if (variant != null)
            {
                // Read as a long; when the key is absent the 65535 default set above stays.
                m_settings.m_stringColumnLength = variant.getLong();
            }

            // Timeout
            variant = getOptionalSetting(BQConnectionOptionKeys.TIMEOUT, in_requestMap);
            parm=BQConnectionOptionKeys.TIMEOUT;
            if (variant != null)
            {
                m_settings.m_timeout = variant.getLong();
            }

            // MaxResults
            parm=BQConnectionOptionKeys.MAXRESULTS;
            variant = getOptionalSetting(BQConnectionOptionKeys.MAXRESULTS, in_requestMap);
            if (variant != null)
            {
                 m_settings.m_maxResults = variant.getLong();
            }

            // OAuthServiceAcctEmail
            variant = getOptionalSetting(BQConnectionOptionKeys.OAUTH_SERVICE_ACCT_EMAIL, in_requestMap);
            parm=BQConnectionOptionKeys.OAUTH_SERVICE_ACCT_EMAIL;
            if (variant != null)
            {
                m_settings.m_OAuthServiceAcctEmail = variant.getString();
            }

            // OAuthPvtKeyFilePath
            variant = getOptionalSetting(BQConnectionOptionKeys.OAUTH_PVTKEY_PATH, in_requestMap);
            parm=BQConnectionOptionKeys.OAUTH_PVTKEY_PATH;
            if (variant != null)
            {
                m_settings.m_OAuthPvtKeyFilePath = variant.getString();
            }

            // QueryDialect
            variant = getOptionalSetting(BQConnectionOptionKeys.QUERY_DIALECT, in_requestMap);
            parm=BQConnectionOptionKeys.QUERY_DIALECT;
            if (variant != null)
            {
                String queryDialectString = variant.getString();
                // Matching compares against the enum constant names and is case-sensitive:
                // "BIG_QUERY" and "SQL" are accepted, while "sql" reaches the throw below.
                if (BQConnectionOptions.QueryDialect.BIG_QUERY.toString().equals(queryDialectString))
                {
                    m_settings.m_queryDialect = BQConnectionOptions.QueryDialect.BIG_QUERY;
                }
                else if (BQConnectionOptions.QueryDialect.SQL.toString().equals(queryDialectString))
                {
                    m_settings.m_queryDialect = BQConnectionOptions.QueryDialect.SQL;
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }

            // OAuthType
            variant = getOptionalSetting(BQConnectionOptionKeys.OAUTH_TYPE, in_requestMap);
            parm=BQConnectionOptionKeys.OAUTH_TYPE;
            if (variant != null)
            {
                int oauthType = variant.getInt();// 0 -> "SERVICE_ACCT", 1 -> "USER_ACCT"
                // Only 0 and 1 are accepted; for example 2 throws, and connect then fails with
                // CONN_OPTION_GET_ERR.
                if (oauthType == 0)// "Service Account" is the default OAuthType
                {
                    m_settings.m_OAuthType = false;
                }
                else if (oauthType == 1)
                {
                    m_settings.m_OAuthType = true;
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }
            // allowLargeResults
            variant = getOptionalSetting(BQConnectionOptionKeys.ALLOW_LARGE_RESULTS, in_requestMap);
            parm=BQConnectionOptionKeys.ALLOW_LARGE_RESULTS;
            if (variant != null)
            {
                // Again only 0 or 1 are valid.
                int allowLargeResults = variant.getInt();// 0 -> "no", 1 -> "yes"
                if (allowLargeResults == 0)
                {
                    m_settings.m_allowLargeResults = false;
                }
                else if (allowLargeResults == 1)
                {
                    m_settings.m_allowLargeResults = true;
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }
            // LargeResultDataset
            variant = getOptionalSetting(BQConnectionOptionKeys.LARGE_RESULT_DATASET, in_requestMap);
            parm=BQConnectionOptionKeys.LARGE_RESULT_DATASET;
            if (variant != null)
            {
                m_settings.m_largeResultDataset = variant.getString();
            }
            // LargeResultTable
            variant = getOptionalSetting(BQConnectionOptionKeys.LARGE_RESULT_TABLE, in_requestMap);
            parm=BQConnectionOptionKeys.LARGE_RESULT_TABLE;
            if (variant != null)
            {
                m_settings.m_largeResultTable = variant.getString();
            }
            // Set required connection properties
            setProperty( ConnPropertyKey.DSI_CONN_CURRENT_CATALOG, new Variant( Variant.TYPE_WSTRING, m_settings.m_projectId ) );

            // With the BIG_QUERY dialect the identifier quote string is empty instead of "`"
            if (BQConnectionOptions.QueryDialect.BIG_QUERY == m_settings.m_queryDialect)
            {
                // With the SQL dialect this is skipped and the backtick set by
                // setDefaultProperties stays as the quote character.
                setProperty( ConnPropertyKey.DSI_IDENTIFIER_QUOTE_CHAR, new Variant( "" ) );
            }
        }
        catch (Exception e)
        {
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR,  e.getMessage());
        }
        // Returns the same m_settings instance it filled, not a separate object.
        return m_settings;
    }

    /**
     * Set, read/write, and read-only default connection values
     *
     * @throws BadAttrValException
     * @throws IncorrectTypeException
     * @throws NumericOverflowException
     * @throws ErrorException
     */
    private void setDefaultProperties() throws BadAttrValException, IncorrectTypeException, NumericOverflowException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());

        // Default property values
        setProperty( ConnPropertyKey.DSI_CONN_CURRENT_CATALOG, new Variant( Variant.TYPE_WSTRING, m_settings.m_projectId ) );// By default m_projectId string is set as catalog name
        setProperty( ConnPropertyKey.DSI_ACCESSIBLE_PROCEDURES, new Variant( Variant.TYPE_WSTRING, "N" ) );
        setProperty( ConnPropertyKey.DSI_DATA_SOURCE_READ_ONLY, new Variant( Variant.TYPE_WSTRING, "N" ) );
        // UINT32 values are passed as long so the whole unsigned 32-bit range fits, which a signed
        // int cannot hold.
        setProperty( ConnPropertyKey.DSI_CONN_ACCESS_MODE, new Variant( Variant.TYPE_UINT32, 0L ) );
        // Catalogs are reported as projects, matching the ProjectId option that becomes the
        // current catalog.
        setProperty( ConnPropertyKey.DSI_CATALOG_TERM, new Variant( Variant.TYPE_WSTRING, "Project" ) );
        // UINT16 values are passed as char, Java's only unsigned 16-bit type, so values up to
        // 65535, such as 10000 below, fit without sign problems.
        setProperty( ConnPropertyKey.DSI_CORRELATION_NAME, new Variant( Variant.TYPE_UINT16, (char)2 ) );
        setProperty( ConnPropertyKey.DSI_DATETIME_LITERALS, new Variant( Variant.TYPE_UINT32, 4L ) );
        setProperty( ConnPropertyKey.DSI_DBMS_NAME, new Variant( Variant.TYPE_WSTRING, BQDriver.DATABASE_NAME ) );
        setProperty( ConnPropertyKey.DSI_DBMS_VER, new Variant( Variant.TYPE_WSTRING, BQDriver.DATABASE_VERSION ) );
        setProperty( ConnPropertyKey.DSI_MAX_CATALOG_NAME_LEN, new Variant( Variant.TYPE_UINT16, (char)128 ) );
        setProperty( ConnPropertyKey.DSI_MAX_COLUMN_NAME_LEN, new Variant( Variant.TYPE_UINT16, (char)128 ) );
        setProperty( ConnPropertyKey.DSI_MAX_SCHEMA_NAME_LEN, new Variant( Variant.TYPE_UINT16, (char)1024 ) );
        setProperty( ConnPropertyKey.DSI_MAX_COLUMNS_IN_TABLE, new Variant( Variant.TYPE_UINT16, (char)10000 ) );
        setProperty( ConnPropertyKey.DSI_MAX_TABLE_NAME_LEN, new Variant( Variant.TYPE_UINT16, (char)1024 ) );
        setProperty( ConnPropertyKey.DSI_MAX_TABLES_IN_SELECT, new Variant( Variant.TYPE_UINT16, (char)1000 ) );
        // Default identifier quote; getConnectionOptions replaces it with an empty string when the
        // BIG_QUERY dialect is chosen.
        setProperty( ConnPropertyKey.DSI_IDENTIFIER_QUOTE_CHAR, new Variant( Variant.TYPE_WSTRING, "`" ) );
        // Schemas are reported as datasets, alongside the project-as-catalog term above.
        setProperty( ConnPropertyKey.DSI_SCHEMA_TERM, new Variant( Variant.TYPE_WSTRING, "Dataset" ) );
        setProperty( ConnPropertyKey.DSI_SERVER_NAME, new Variant( Variant.TYPE_WSTRING, BQDriver.DATABASE_NAME ) );
        setProperty( ConnPropertyKey.DSI_PROCEDURES, new Variant( Variant.TYPE_WSTRING, "N" ) );
        setProperty( ConnPropertyKey.DSI_CONVERT_FUNCTIONS, new Variant( Variant.TYPE_UINT32, 2L ) );
        setProperty( ConnPropertyKey.DSI_OJ_CAPABILITIES, new Variant( Variant.TYPE_UINT32, 39L ) );
        // These conversion masks are published as given; from the DATE entry on, each remaining
        // conversion type gets a zero mask.
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_BIGINT_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 20864L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_BIT_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 20736L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_VARCHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 153984L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_DOUBLE_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 16768L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_TIMESTAMP_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 33024L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_VARBINARY_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 2304L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_DATE_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_TIME_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_BINARY_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_CHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_GUID_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_DECIMAL_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_FLOAT_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_INTEGER_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_INTERVAL_YEAR_MONTH_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_INTERVAL_DAY_TIME_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_LONGVARBINARY_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_LONGVARCHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_NUMERIC_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_REAL_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_SMALLINT_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_TINYINT_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_WCHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_WLONGVARCHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_SUPPORTED_SQL_WVARCHAR_CONVERSIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_STRING_FUNCTIONS, new Variant( Variant.TYPE_UINT32, 5248345L ) );
        setProperty( ConnPropertyKey.DSI_NUMERIC_FUNCTIONS, new Variant( Variant.TYPE_UINT32, 5832575L ) );
        setProperty( ConnPropertyKey.DSI_TIMEDATE_FUNCTIONS, new Variant( Variant.TYPE_UINT32, 548865L ) );
        // System functions and both date-time interval properties are published as zero.
        setProperty( ConnPropertyKey.DSI_SYSTEM_FUNCTIONS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_TIMEDATE_DIFF_INTERVALS, new Variant( Variant.TYPE_UINT32, 0L ) );
        setProperty( ConnPropertyKey.DSI_TIMEDATE_ADD_INTERVALS, new Variant( Variant.TYPE_UINT32, 0L ) );
    }

    /**
     * Only logs the call; m_settings and m_client are left as they are.
     */
    @Override
    protected void doReset() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Only logs the call; it does not touch m_client or m_settings.
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    @Override
    public void connect(ConnSettingRequestMap requestMap) throws ErrorException, BadAuthException {
        LogUtilities.logFunctionEntrance( m_conn_logger, requestMap);
        // The client is built before parsing. It receives m_settings, the same object that
        // getConnectionOptions then writes into and returns.
        m_client = new BQClient(m_conn_logger, m_settings);
        try
        {
            m_settings = getConnectionOptions(requestMap);
        }
        catch (UtilsException ex)
        {
            // Required-setting failures arrive here as UtilsException and become
            // CONN_OPTION_GET_ERR. ErrorException from the optional-setting block passes through
            // unchanged.
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR.name(), ex.getMessage());
        }

        // User account OAuth when m_OAuthType is true, service account OAuth otherwise.
        if (m_settings.m_OAuthType)
        {
            m_client.userAccountOAuth();
        }
        else
        {
            // The email and key path may be null when the request map lacked them;
            // updateConnectionSettings is where their presence is checked.
            m_client.serviceAccountOAuth(m_settings.m_OAuthServiceAcctEmail, m_settings.m_OAuthPvtKeyFilePath);
        }
    }

    @Override
    public IStatement createStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Each call returns a new statement bound to this connection.
        return new BQStatement(this);
    }

    @Override
    public void disconnect() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Returns null until connect has run.
     */
    public BQClient getClient() {
        return m_client;
    }

    @Override
    public ILogger getConnectionLog() {
        // Lazy creation lets callers, including the constructor, log before the field is assigned;
        // setLocale is called only here, at creation.
        if (null == m_conn_logger) {
            m_conn_logger = new DSILogger(LOG_PREFIX_NAME + Integer.toString(s_connectionID));
            m_conn_logger.setLocale(getLocale());
        }
        return m_conn_logger;
    }

    /**
     * Returns the live options object, so changes made by a caller apply to this connection.
     */
    public BQConnectionOptions getSettings() {
        return m_settings;
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws BadAuthException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), requestMap);
        ConnSettingResponseMap responseMap = new ConnSettingResponseMap();
        // These three checks run outside the try, so any exception from them propagates as thrown
        // rather than being wrapped.
        verifyRequiredSetting( BQConnectionOptionKeys.PROJECT_ID, requestMap, responseMap );
        verifyRequiredSetting( BQConnectionOptionKeys.HOST, requestMap, responseMap );
        verifyRequiredSetting( BQConnectionOptionKeys.PORT, requestMap, responseMap );
        try
        {
            //Make sure LargeResultDataset and LargeResultTable are present to fetch query results
            if (requestMap.containsKey(BQConnectionOptionKeys.ALLOW_LARGE_RESULTS) &&
                requestMap.getProperty(BQConnectionOptionKeys.ALLOW_LARGE_RESULTS).getInt() == 1)
            {
                verifyRequiredSetting(BQConnectionOptionKeys.LARGE_RESULT_DATASET, requestMap, responseMap );
                verifyRequiredSetting(BQConnectionOptionKeys.LARGE_RESULT_TABLE, requestMap, responseMap );
            }
            
            //Make sure email address and key path are present for OAuth service acct authentication,
            //which is also the default OAuthType
            if (!requestMap.containsKey(BQConnectionOptionKeys.OAUTH_TYPE) ||
                requestMap.getProperty(BQConnectionOptionKeys.OAUTH_TYPE).getInt() == 0)
            {
                verifyRequiredSetting(BQConnectionOptionKeys.OAUTH_SERVICE_ACCT_EMAIL, requestMap, responseMap );
                verifyRequiredSetting(BQConnectionOptionKeys.OAUTH_PVTKEY_PATH, requestMap, responseMap );
            } 
            return responseMap;
        }
        catch (Exception ex)
        {
            // Any exception inside the try, including one from the conditional checks, is
            // rewrapped as CONN_OPTION_GET_ERR with the original message.
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR, ex.getMessage());
        }
    }
}
