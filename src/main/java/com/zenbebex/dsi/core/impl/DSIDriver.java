package com.zenbebex.dsi.core.impl;

import com.zenbebex.dsi.core.interfaces.IDriver;
import com.zenbebex.dsi.core.utilities.AttributeDataMap;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.support.exceptions.ExceptionBuilder;

/**
 * Base of drivers: the driver properties and the message source.
 */
public abstract class DSIDriver implements IDriver
{
    /** Builds the DSI and JDBC layers' own exceptions. */
    public static final ExceptionBuilder s_DSIMessages = new ExceptionBuilder(DSIMessageSource.DSI_COMPONENT_ID);

    /** Words the messages of the registered components. */
    protected final DSIMessageSource m_msgSrc = new DSIMessageSource();

    /**
     * Any key is accepted here, unlike DSIConnection.setProperty, which checks ConnPropertyKey.
     */
    private final AttributeDataMap m_properties = new AttributeDataMap();

    @Override
    public Variant getProperty(int in_key)
    {
        return m_properties.getProperty(in_key);
    }

    /**
     * @param in_key   A driver property key.
     * @param in_value Its value.
     */
    public void setProperty(int in_key, Variant in_value)
    {
        m_properties.setProperty(in_key, in_value);
    }

    @Override
    public DSIMessageSource getMessageSource()
    {
        // There is one message source per driver, made with the DSI bundle already registered.
        // Components that register messages on it share it for all of the driver's messages.
        return m_msgSrc;
    }
}
