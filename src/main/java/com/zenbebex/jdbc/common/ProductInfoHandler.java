package com.zenbebex.jdbc.common;

/**
 * Keeps the product facts the DSI driver hands over; no licence check is made.
 */
public class ProductInfoHandler
{
    /**
     * Only the licence file's name is kept; the file itself is never opened here.
     */
    private final String m_licenseFileName;
    private final String m_productName;
    private final String m_version;
    private final Class<?> m_driverClass;

    /**
     * @param in_licenseFileName The name of the product's licence file.
     * @param in_productName     The product's name.
     * @param in_version         The product's version.
     * @param in_driverClass     The DSI driver's class.
     */
    public ProductInfoHandler(String in_licenseFileName, String in_productName, String in_version, Class<?> in_driverClass)
    {
        // Values are stored as given, nulls included.
        m_licenseFileName = in_licenseFileName;
        m_productName = in_productName;
        m_version = in_version;
        m_driverClass = in_driverClass;
    }

}
