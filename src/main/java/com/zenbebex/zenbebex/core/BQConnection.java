package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.core.impl.DSIConnection;
import com.zenbebex.dsi.core.impl.DSILogger;
import com.zenbebex.dsi.core.interfaces.IStatement;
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

/**
 * Connection for one project; settings are read in connect, not in the constructor, so they hold
 * only defaults until connect runs.
 */
public class BQConnection extends DSIConnection
{
    // Default connection id since connection ID does not exist in JDBC
    static private int s_connectionID = 0;

    private ILogger m_conn_logger;
    private BQConnectionOptions m_settings;
    private BQClient m_client;

    static private final String LOG_PREFIX_NAME = "BigQuery_connection_";

    /**
     * The logger is created before the counter is incremented, so its name uses the count from
     * before this connection.
     */
    protected BQConnection(BQEnvironment in_env) throws IncorrectTypeException, NumericOverflowException, ErrorException {
        super(in_env);
        m_conn_logger = getConnectionLog();
        LogUtilities.logFunctionEntrance(m_conn_logger, in_env);
        m_settings = new BQConnectionOptions();
        ++s_connectionID;
        // Runs while m_projectId is still null, so the catalog property starts out with no project
        // until connect sets it again.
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
        // Any failure below, including an unknown dialect or flag value, is turned into one
        // CONN_OPTION_GET_ERR carrying the original message.
        try {
            // StringColumnLength
            variant = getOptionalSetting(BQConnectionOptionKeys.STRING_COULUMN_LENGTH, in_requestMap);
            parm=BQConnectionOptionKeys.STRING_COULUMN_LENGTH;
            if (variant != null)
            {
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
                // Only the exact enum names "BIG_QUERY" or "SQL" are accepted, case-sensitive; any
                // other string rejects the whole connection.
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
                // Only 0 or 1 are accepted; any other value throws and is reported as an option
                // error.
                int oauthType = variant.getInt();// 0 -> "SERVICE_ACCT", 1 -> "USER_ACCT"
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
                // Reuses the oauthType variable name, but here it holds the AllowLargeResults
                // flag; again only 0 or 1 are valid.
                int oauthType = variant.getInt();// 0 -> "no", 1 -> "yes"
                if (oauthType == 0)
                {
                    m_settings.m_allowLargeResults = false;
                }
                else if (oauthType == 1)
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
            setProperty( 22, new Variant( 0, m_settings.m_projectId ) );

            // With the BIG_QUERY dialect the identifier quote string is empty instead of "`"
            if (BQConnectionOptions.QueryDialect.BIG_QUERY == m_settings.m_queryDialect)
            {
                // Runs only for BIG_QUERY; for SQL the "`" value from setDefaultProperties stays
                // in place.
                setProperty( 58, new Variant( "" ) );
            }
        }
        catch (Exception e)
        {
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR,  e.getMessage());
        }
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
        setProperty( 22, new Variant( 0, m_settings.m_projectId ) );// By default m_projectId string is set as catalog name
        setProperty( 1, new Variant( 0, "N" ) );
        setProperty( 40, new Variant( 0, "N" ) );
        setProperty( 16, new Variant( 3, 0L ) );
        setProperty( 11, new Variant( 0, "Project" ) );
        setProperty( 28, new Variant( 2, (char)2 ) );
        setProperty( 43, new Variant( 3, 4L ) );
        setProperty( 41, new Variant( 0, BQDriver.DATABASE_NAME ) );
        setProperty( 42, new Variant( 0, BQDriver.DATABASE_VERSION ) );
        setProperty( 66, new Variant( 2, (char)128 ) );
        setProperty( 68, new Variant( 2, (char)128 ) );
        setProperty( 81, new Variant( 2, (char)1024 ) );
        setProperty( 73, new Variant( 2, (char)10000 ) );
        setProperty( 83, new Variant( 2, (char)1024 ) );
        setProperty( 84, new Variant( 2, (char)1000 ) );
        setProperty( 58, new Variant( 0, "`" ) );
        setProperty( 99, new Variant( 0, "Dataset" ) );
        setProperty( 101, new Variant( 0, BQDriver.DATABASE_NAME ) );
        setProperty( 97, new Variant( 0, "N" ) );
        setProperty( 27, new Variant( 3, 2L ) );
        setProperty( 92, new Variant( 3, 39L ) );
        setProperty( 106, new Variant( 3, 20864L ) );
        setProperty( 108, new Variant( 3, 20736L ) );
        setProperty( 127, new Variant( 3, 153984L ) );
        setProperty( 113, new Variant( 3, 16768L ) );
        setProperty( 124, new Variant( 3, 33024L ) );
        setProperty( 126, new Variant( 3, 2304L ) );
        setProperty( 111, new Variant( 3, 0L ) );
        setProperty( 123, new Variant( 3, 0L ) );
        setProperty( 107, new Variant( 3, 0L ) );
        setProperty( 109, new Variant( 3, 0L ) );
        setProperty( 110, new Variant( 3, 0L ) );
        setProperty( 112, new Variant( 3, 0L ) );
        setProperty( 114, new Variant( 3, 0L ) );
        setProperty( 115, new Variant( 3, 0L ) );
        setProperty( 116, new Variant( 3, 0L ) );
        setProperty( 117, new Variant( 3, 0L ) );
        setProperty( 118, new Variant( 3, 0L ) );
        setProperty( 119, new Variant( 3, 0L ) );
        setProperty( 120, new Variant( 3, 0L ) );
        setProperty( 121, new Variant( 3, 0L ) );
        setProperty( 122, new Variant( 3, 0L ) );
        setProperty( 125, new Variant( 3, 0L ) );
        setProperty( 128, new Variant( 3, 0L ) );
        setProperty( 129, new Variant( 3, 0L ) );
        setProperty( 130, new Variant( 3, 0L ) );
        setProperty( 104, new Variant( 3, 5248345L ) );
        setProperty( 90, new Variant( 3, 5832575L ) );
        setProperty( 135, new Variant( 3, 548865L ) );
        setProperty( 131, new Variant( 3, 0L ) );
        setProperty( 134, new Variant( 3, 0L ) );
        setProperty( 133, new Variant( 3, 0L ) );
    }

    @Override
    protected void doReset() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    @Override
    public void connect(ConnSettingRequestMap requestMap) throws ErrorException, BadAuthException {
        LogUtilities.logFunctionEntrance( m_conn_logger, requestMap);
        // The client is built from the settings before they are reloaded, so it gets the old
        // object; m_settings is then replaced by the same instance, which getConnectionOptions
        // fills in place.
        m_client = new BQClient(m_conn_logger, m_settings);
        try
        {
            m_settings = getConnectionOptions(requestMap);
        }
        catch (UtilsException ex)
        {
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR.name(), ex.getMessage());
        }

        // User account OAuth when m_OAuthType is true, service account OAuth otherwise.
        if (m_settings.m_OAuthType)
        {
            m_client.userAccountOAuth();
        }
        else
        {
            m_client.serviceAccountOAuth(m_settings.m_OAuthServiceAcctEmail, m_settings.m_OAuthPvtKeyFilePath);
        }
    }

    @Override
    public IStatement createStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new BQStatement(this);
    }

    @Override
    public void disconnect() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Null until connect has run.
     */
    public BQClient getClient() {
        return m_client;
    }

    @Override
    public ILogger getConnectionLog() {
        // Lazily created so it exists even when called from the base constructor before the field
        // assignment runs.
        if (null == m_conn_logger) {
            m_conn_logger = new DSILogger(LOG_PREFIX_NAME + Integer.toString(s_connectionID));
            m_conn_logger.setLocale(getLocale());
        }
        return m_conn_logger;
    }

    public BQConnectionOptions getSettings() {
        return m_settings;
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws BadAuthException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), requestMap);
        ConnSettingResponseMap responseMap = new ConnSettingResponseMap();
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
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_OPTION_GET_ERR, ex.getMessage());
        }
    }
}
