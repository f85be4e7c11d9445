/*
 * Ties statements to the data engine. BQConnection.createStatement builds one through the
 * package-private constructor. Each createDataEngine call returns a new BQDataEngine for this
 * statement, and close only logs.
 */
package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.core.impl.DSIStatement;
import com.zenbebex.dsi.dataengine.interfaces.IDataEngine;
import com.zenbebex.zenbebex.dataengine.BQDataEngine;
import com.zenbebex.support.LogUtilities;
import com.zenbebex.support.exceptions.ErrorException;

public class BQStatement extends DSIStatement {

    BQStatement(BQConnection in_conn) throws ErrorException {
        super(in_conn);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IDataEngine createDataEngine() {
        return new BQDataEngine(this);
    }
}
