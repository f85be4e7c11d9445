/*
 * Registers a "bigquery" JDBC driver by creating one instance in a static block and passing it,
 * with the core driver's class name, to AbstractDriver. URL subname parsing goes through the same
 * BQCoreUtils call that DataSource uses.
 */
package com.brameto.zenbebex.jdbc41;

import com.zenbebex.zenbebex.core.BQDriver;
import com.zenbebex.zenbebex.utils.BQCoreUtils;
import com.zenbebex.jdbc.common.AbstractDriver;
import com.zenbebex.jdbc.jdbc41.JDBC41AbstractDriver;
import com.brameto.support.InvariantName;

import java.util.Properties;

@InvariantName
public class Driver extends JDBC41AbstractDriver
{
    static
    {
        try
        {
            AbstractDriver.initialize(new Driver(), BQDriver.class.getName());
        } catch (Exception e)
        {
            // A failure is only reported on standard error, so class loading still completes.
            System.err.println(e.getLocalizedMessage());

        }
    }

    @Override
    protected String getSubProtocol()
    {
        return "bigquery";
    }

    @Override
    protected boolean parseSubName(String in_subName, Properties out_props)
    {
        return BQCoreUtils.parseSubName(in_subName, out_props);
    }
}
