/*
 * Exposes connection settings for the "bigquery" JDBC sub-protocol as bean-style properties on a
 * data source built on JDBC41AbstractDataSource. A static block hands the core driver's class name
 * to AbstractDataSource once, when the class loads, before any instance exists. Callers set values
 * through the setters. getProperties then adds the language value to the properties the parent
 * builds, and subname parsing is delegated to BQCoreUtils.
 */
package com.brameto.zenbebex.jdbc41;

import com.zenbebex.zenbebex.core.BQConnectionOptions;
import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.jdbc.common.AbstractDataSource;
import com.zenbebex.jdbc.jdbc41.JDBC41AbstractDataSource;
import com.brameto.support.InvariantName;

import java.util.Properties;

/**
 * The DataSource class defines Getters and Setters for Connection Properties.
 */
@InvariantName
public class DataSource extends JDBC41AbstractDataSource
{
    static
    {
        // Runs once per class load, ahead of any constructor, so initialization with the core
        // driver's class name precedes every DataSource instance.
        AbstractDataSource.initialize(BQDriver.class.getName());
    }

    private boolean m_allowLargeResults = false;
    private String m_host = null;
    private String m_language = null;
    private String m_largeResultDataSet = null;
    private String m_largeResultTable = null;
    /**
     * Zero by default; setMaxResults stores any long, including negative values, without checking.
     */
    private long m_maxResults = 0;
    private String m_OAuthClientId = null;
    private String m_OAuthClientSecret = null;
    private String m_OAuthPvtKeyFilePath = null;
    private String m_OAuthServiceAcctEmail = null;
    private String m_OAuthType = null;
    private String m_port = null;
    private String m_projectId = null;
    /**
     * Has no initializer, so Java's default of 0 applies until setTimeout is called.
     */
    private int m_timeout;
    /**
     * Public and null by default, so it can also be assigned directly without going through
     * setSQLDialect.
     */
    public BQConnectionOptions.QueryDialect m_queryDialect;

    public long m_stringColumnLength = 0;


    @Override
    protected Properties getProperties()
    {
        // Starts from whatever the parent assembles, so its entries are kept unless a key below
        // overwrites them.
        Properties props = super.getProperties();
        
        // Properties extends Hashtable, whose put rejects null values, so a null language is
        // skipped and no Language entry is added here.
        if (null != m_language)
        {
            props.put("Language", m_language);
        }
        
       return props;
    }

    @Override
    protected String getSubProtocol()
    {
        // Fixed sub-protocol name; Driver.getSubProtocol returns the same literal, so both entry
        // points agree.
        return "bigquery";
    }

    @Override
    protected boolean parseSubName(String in_subName, Properties out_props)
    {
        // Delegates entirely to BQCoreUtils, the same call Driver.parseSubName makes, so a subname
        // is parsed identically through either entry point; the returned flag is passed through
        // unchanged.
        return BQCoreUtils.parseSubName(in_subName, out_props);
    }


    // Getters
    public boolean getAllowLargeResults() {
        return m_allowLargeResults;
    }

    public String getHost() {
        return m_host;
    }

    public String getLanguage() {
        return m_language;
    }

    public String getLargeResultDataSet() {
        return m_largeResultDataSet;
    }

    public String getLargeResultTable() {
        return m_largeResultTable;
    }

    public long getMaxResults() {
        return m_maxResults;
    }

    public String getOAuthClientId() {
        return m_OAuthClientId;
    }

    public String getOAuthClientSecret() {
        return m_OAuthClientSecret;
    }

    public String getOAuthPvtKeyFilePath() {
        return m_OAuthPvtKeyFilePath;
    }

    public String getOAuthServiceAcctEmail() {
        return m_OAuthServiceAcctEmail;
    }

    /**
     * Reads m_OAuthType; the accessor and field names differ, and setOAuthUserAuth writes the same
     * field.
     */
    public String getOAuthUserAuth() {
        return m_OAuthType;
    }

    public String getPort() {
        return m_port;
    }

    public String getProjectId() {
        return m_projectId;
    }

    /**
     * Returns the dialect stored by setSQLDialect or by direct assignment to the public field;
     * null until one is set.
     */
    public  BQConnectionOptions.QueryDialect getSQLlDialect() {
        return m_queryDialect;
    }

    public int getTimeout() {
        return m_timeout;
    }

    // Setters
    public void setAllowLargeResults(boolean m_allowLargeResults) {
        this.m_allowLargeResults = m_allowLargeResults;
    }

    public void setHost(String m_host) {
        this.m_host = m_host;
    }

    public void setLanguage(String m_language) {
        this.m_language = m_language;
    }

    public void setLargeResultDataSet(String m_largeResultDataSet) {
        this.m_largeResultDataSet = m_largeResultDataSet;
    }

    public void setLargeResultTable(String m_largeResultTable) {
        this.m_largeResultTable = m_largeResultTable;
    }

    public void setMaxResults(long m_maxResults) {
        this.m_maxResults = m_maxResults;
    }

    public void setOAuthClientId(String m_OAuthClientId) {
        this.m_OAuthClientId = m_OAuthClientId;
    }

    public void setOAuthClientSecret(String m_OAuthClientSecret) {
        this.m_OAuthClientSecret = m_OAuthClientSecret;
    }

    public void setOAuthPvtKeyFilePath(String m_OAuthPvtKeyFilePath) {
        this.m_OAuthPvtKeyFilePath = m_OAuthPvtKeyFilePath;
    }

    public void setOAuthServiceAcctEmail(String m_OAuthServiceAcctEmail) {
        this.m_OAuthServiceAcctEmail = m_OAuthServiceAcctEmail;
    }

    public void setOAuthUserAuth(String m_OAuthType) {
        this.m_OAuthType = m_OAuthType;
    }

    public void setPort(String m_port) {
        this.m_port = m_port;
    }

    public void setProjectId(String m_projectId) {
        this.m_projectId = m_projectId;
    }

    public void setSQLDialect( BQConnectionOptions.QueryDialect m_queryDialect ) {
        this.m_queryDialect = m_queryDialect;
    }

    public void setTimeout(int m_timeout) {
        this.m_timeout = m_timeout;
    }




}
