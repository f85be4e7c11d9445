package com.zenbebex.jdbc.jdbc41;

import com.zenbebex.jdbc.common.AbstractDriver;

import java.util.logging.Logger;

/**
 * The JDBC 4.1 driver: adds the parent logger.
 */
public abstract class JDBC41AbstractDriver extends AbstractDriver
{
    @Override
    public Logger getParentLogger()
    {
        // Loggers named under com.zenbebex inherit this logger's level and handlers.
        return Logger.getLogger("com.zenbebex");
    }
}
