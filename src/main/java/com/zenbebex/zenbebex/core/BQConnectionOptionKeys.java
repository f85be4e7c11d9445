/*
 * Holds the string keys looked up in the connection request map. BQConnection reads most of them
 * into BQConnectionOptions, treating ProjectId, Host and Port as required and the rest as optional
 * with defaults. The spelling of each string must match the keys the caller supplies.
 */
package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.utilities.DSIPropertyKey;

/**
 * Class for a collection of Bigquery specific connection setting keys.
 */
public class BQConnectionOptionKeys extends DSIPropertyKey
{
    // BigQuery specific option keys
    public static final String PROJECT_ID = "ProjectId";
    public static final String HOST = "Host";
    public static final String PORT = "Port";
    public static final String OAUTH_SERVICE_ACCT_EMAIL = "OAuthServiceAcctEmail";
    /**
     * Together with OAUTH_SERVICE_ACCT_EMAIL, required by updateConnectionSettings when OAuthType
     * is absent or 0.
     */
    public static final String OAUTH_PVTKEY_PATH = "OAuthPvtKeyPath";
    public static final String STRING_COULUMN_LENGTH = "StringColumnLength";
    public static final String ALLOW_LARGE_RESULTS = "AllowLargeResults";
    public static final String LARGE_RESULT_DATASET = "LargeResultDataset";
    public static final String LARGE_RESULT_TABLE = "LargeResultTable";
    public static final String QUERY_DIALECT = "QueryDialect";
    public static final String TIMEOUT = "Timeout";
    public static final String LANGUAGE = "Language";
    public static final String OAUTH_TYPE = "OAuthType";
    public static final String MAXRESULTS = "MaxResults";

}
