/*
 * Defines the driver entry object. It publishes its name and a zero-padded version string as
 * driver properties, registers the message resource used by the shared exception builder, and
 * creates BQEnvironment objects, which in turn create connections. Identity constants are copied
 * from BrandingPreferences. s_BQMessages is the static builder the other classes here use to raise
 * errors. The driver log is created on demand and dropped by unload.
 */
package com.zenbebex.zenbebex.core;

import com.zenbebex.dsi.core.impl.DSIDriver;
import com.zenbebex.dsi.core.impl.DSILogger;
import com.zenbebex.dsi.core.interfaces.IEnvironment;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.zenbebex.commons.BrandingPreferences;
import com.zenbebex.zenbebex.exceptions.BQMessageKey;
import com.zenbebex.jdbc.common.ProductInfoHandler;
import com.zenbebex.support.exceptions.ErrorException;
import com.zenbebex.support.exceptions.ExceptionBuilder;
import com.zenbebex.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

public class BQDriver extends DSIDriver
{
    // Driver name
    public static final String DRIVER_NAME = BrandingPreferences.defaultDriverName;
    public static String VENDOR_NAME = BrandingPreferences.defaultVendorName;
    public static final String DATABASE_NAME = "Google BigQuery";
    public static final String DATABASE_VERSION = "2.0";

    // Driver version
    public static final String DRIVER_VERSION = "1.0.5.1006";

    public static final int DRIVER_MAJOR_VERSION = BrandingPreferences.defaultDriverMajorVersion;
    public static final int DRIVER_MINOR_VERSION = BrandingPreferences.defaultDriverMinorVersion;
    public static final int DRIVER_HOTFIX_VERSION = BrandingPreferences.defaultDriverHotFixVersion;
    public static final int DRIVER_BUILD_NUMBER = BrandingPreferences.defaultDriverBuildNumber;

    // Driver license
    public static final String DRIVER_LICENSE_FILE_NAME = BrandingPreferences.defaultDriverLicenseFileName;
    public static final String DRIVER_LICENSE_PRODUCT_NAME = BrandingPreferences.defaultDriverProductName;

    // Driver constants
    public static final String RESOURCE_NAME = "messages";

    // Logging
    static private final String LOG_NAME = "BigQueryJDBC_driver";
    private DSILogger m_log;

    // ProductInfoHandler used to manage the product version information.
    private final ProductInfoHandler m_productInfoHandler;

    /**
     * Shared by BQConnection and BQEnvironment to build errors; its 101 matches the id passed to
     * registerMessages in the constructor.
     */
    static public ExceptionBuilder s_BQMessages = new ExceptionBuilder(101);

    public BQDriver() throws ErrorException {
        // Properties are set first, before the product info handler is built and messages are
        // registered.
        setDefaultProperties();

        // Initializing product information.
        m_productInfoHandler = new ProductInfoHandler(
                BQDriver.DRIVER_LICENSE_FILE_NAME,
                BQDriver.DRIVER_LICENSE_PRODUCT_NAME,
                BQDriver.DRIVER_VERSION,
                BQDriver.class);

        // The resource name is the package name returned by ExceptionUtilities followed by
        // ".messages".
        StringBuilder stringBuilder = new StringBuilder(ExceptionUtilities.getPackageName(getClass()));
        stringBuilder.append(".");
        stringBuilder.append(RESOURCE_NAME);

        // Registers the resource under the same 101 used by s_BQMessages, so exceptions built
        // there can find these messages.
        m_msgSrc.registerMessages( stringBuilder.toString(), 101, "BigQueryJDBCDriver");
        m_msgSrc.setVendorName( VENDOR_NAME );
    }

    private void setDefaultProperties() throws ErrorException {
        try
        {
            setProperty( 3, new Variant( Variant.TYPE_WSTRING, DRIVER_NAME ) );
            // Pads each part to the pattern width: with 1, 0, 5 and 1006 this yields
            // 01.00.05.1006.
            String driverVersion = MessageFormat.format("{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}",
                    DRIVER_MAJOR_VERSION,
                    DRIVER_MINOR_VERSION,
                    DRIVER_HOTFIX_VERSION,
                    DRIVER_BUILD_NUMBER);
            setProperty( 5, new Variant( Variant.TYPE_WSTRING, driverVersion ) );
            setProperty( 10, new Variant( Variant.TYPE_INT32, 0 ) );
            setProperty( 1000, new Variant( Variant.TYPE_INT16, (short)1 ) );
        }
        catch (Throwable ex)
        {
            // Any failure, even an Error, becomes DRIVER_DEFAULT_PROP_ERR, and the original
            // message is dropped.
            throw s_BQMessages.createGeneralException(BQMessageKey.DRIVER_DEFAULT_PROP_ERR.name() );
        }
    }

    @Override
    public IEnvironment createEnvironment()  throws ErrorException {
        return new BQEnvironment( this );
    }

    @Override
    public DSILogger getDriverLog() {
        // Created on first use, so a call after unload builds a new log.
        if( null == m_log )
        {
            m_log = new DSILogger(LOG_NAME);
        }
        return m_log;
    }

    /**
     * Only clears the log reference; getDriverLog recreates it if called again.
     */
    public void unload() {
        m_log = null;
    }
}
