package com.zenbebex.jdbc.jdbc41;

import com.zenbebex.jdbc.common.AbstractDataSource;

import java.util.logging.Logger;

/**
 * The JDBC 4.1 data source: adds the parent logger.
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource
{
    @Override
    public Logger getParentLogger()
    {
        // Loggers named under com.zenbebex inherit this logger's level and handlers.
        return Logger.getLogger("com.zenbebex");
    }
}
