package com.zenbebex.zenbebex.core;

/**
 * A plain mutable holder shared by reference between the connection and its client, with no
 * validation of its own.
 */
public class BQConnectionOptions
{
    public enum QueryDialect
    {
        BIG_QUERY,
        SQL
    }

    // Connection setup
    public String m_host;
    public String m_port;
    public String m_projectId;

    /**
     * Stored as a boolean, mapped from the integer OAuthType setting, where 0 means false and 1
     * means true.
     */
    public boolean m_OAuthType;// false is for Service Account and true is for User Account
    public String m_OAuthServiceAcctEmail;
    public String m_OAuthPvtKeyFilePath;

    // Other props
    public long m_stringColumnLength;
    public long m_timeout;

    // query specific props
    public QueryDialect m_queryDialect;
    public boolean m_allowLargeResults;
    public long m_maxResults;
    public String m_largeResultDataset;
    public String m_largeResultTable;
}
