package com.zenbebex.dsi.core.impl;

import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.core.interfaces.IStatement;
import com.zenbebex.support.ILogger;

/**
 * Base of statements: it keeps the connection that made it.
 */
public abstract class DSIStatement implements IStatement
{
    private final IConnection m_connection;

    /**
     * @param in_connection The connection that makes this statement.
     */
    protected DSIStatement(IConnection in_connection)
    {
        m_connection = in_connection;
    }

    @Override
    public IConnection getParentConnection()
    {
        return m_connection;
    }

    @Override
    public ILogger getLog()
    {
        // Statements have no logger of their own and log to their connection's logger.
        return m_connection.getConnectionLog();
    }
}
