/*
 * Groups the driver's identity constants: names, version parts and the license file name, which
 * BQDriver copies into its own static fields; the numeric version parts feed the zero-padded
 * version string that BQDriver publishes as a driver property.
 */
package com.zenbebex.zenbebex.commons;

public class BrandingPreferences
{

    // Application Name
    public final static String defaultVendorName = "Simba";
    public final static String defaultDriverName = "SimbaJDBCDriverforZenbeBex";
    public final static String defaultDatabaseName = "BigQuery";
    public final static String defaultDriverProductName = "Simba Driver for Google BigQuery";

    // Application Versioning
    public final static int defaultDriverMajorVersion = 1;
    public final static int defaultDriverMinorVersion = 0;
    public final static int defaultDriverHotFixVersion = 5;
    public final static int defaultDriverBuildNumber = 1006;
    public final static String defaultProductVersion = "1.0";

    // Application License
    public final static String defaultDriverLicenseFileName = "SimbaJDBCDriverwithSQLConnectorforZenbeBex.lic";

}
