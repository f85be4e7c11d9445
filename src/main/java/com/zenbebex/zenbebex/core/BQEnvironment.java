/*
 * Sits between the driver and its connections. BQDriver constructs it, and it logs its own
 * creation through the driver's log. createConnection builds a BQConnection and turns any
 * construction failure into CONN_FAILED_ERR carrying the original message.
 */
package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.core.impl.DSIEnvironment;
import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

public class BQEnvironment extends DSIEnvironment
{
    protected BQEnvironment(BQDriver in_driver) throws ErrorException {
        super(in_driver);
        LogUtilities.logFunctionEntrance(in_driver.getDriverLog(), in_driver);
    }

    @Override
    public void close() {
        // Only logs the call.
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IConnection createConnection() throws ErrorException {
        LogUtilities.logFunctionEntrance(getLog());
        try
        {
            // A new, not yet connected connection per call; connect must be called on it before it
            // has a client.
            return new BQConnection( this );
        }
        catch( Exception ex )
        {
            throw BQDriver.s_BQMessages.createGeneralException( BQMessageKey.CONN_FAILED_ERR, ex.getMessage() );
        }
    }

}
