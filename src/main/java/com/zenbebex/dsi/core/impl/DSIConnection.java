package com.zenbebex.dsi.core.impl;

import com.zenbebex.dsi.core.interfaces.IConnection;
import com.zenbebex.dsi.core.interfaces.IEnvironment;
import com.zenbebex.dsi.core.utilities.AttributeDataMap;
import com.zenbebex.dsi.core.utilities.ConnPropertyKey;
import com.zenbebex.dsi.core.utilities.ConnSettingRequestMap;
import com.zenbebex.dsi.core.utilities.ConnSettingResponseMap;
import com.zenbebex.dsi.core.utilities.ConnectionSetting;
import com.zenbebex.dsi.core.utilities.Variant;
import com.zenbebex.dsi.exceptions.BadAttrValException;
import com.zenbebex.dsi.utilities.DSIMessageKey;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.Locale;

/**
 * Base of connections: the connection properties, the locale and the reading of settings.
 */
public abstract class DSIConnection implements IConnection
{
    /**
     * The environment is kept as given; null is not checked here.
     */
    private final IEnvironment m_environment;
    /**
     * Holds only keys of ConnPropertyKey.keySet(), because setProperty rejects all other keys.
     */
    private final AttributeDataMap m_properties = new AttributeDataMap();
    /**
     * Starts at the JVM default locale as it is when the connection is made; later changes to the
     * default do not reach it.
     */
    private Locale m_locale = Locale.getDefault();

    /**
     * @param in_environment The environment that makes this connection.
     */
    protected DSIConnection(IEnvironment in_environment)
    {
        m_environment = in_environment;
    }

    /**
     * @return The environment that made this connection.
     */
    public IEnvironment getParentEnvironment()
    {
        return m_environment;
    }

    @Override
    public Variant getProperty(int in_key)
    {
        return m_properties.getProperty(in_key);
    }

    /**
     * @param in_key   A key of ConnPropertyKey.keySet().
     * @param in_value Its value.
     * @throws BadAttrValException When the key is not a connection property.
     */
    public void setProperty(int in_key, Variant in_value) throws BadAttrValException
    {
        // The key is checked before anything is stored, so a rejected key leaves the properties
        // unchanged.
        if (!ConnPropertyKey.keySet().contains(in_key))
        {
            throw new BadAttrValException(DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.INVALID_ATTR_KEY.name(),
                String.valueOf(in_key));
        }
        m_properties.setProperty(in_key, in_value);
    }

    @Override
    public Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public void setLocale(Locale in_locale)
    {
        m_locale = in_locale;
    }

    /**
     * @param in_key        The setting's key.
     * @param in_requestMap The connection settings.
     * @return The setting's value.
     * @throws ErrorException When the setting is absent.
     */
    protected Variant getRequiredSetting(String in_key, ConnSettingRequestMap in_requestMap) throws ErrorException
    {
        Variant value = in_requestMap.getProperty(in_key);
        // A null from the request map counts as absent, whether or not the key is present.
        if (null == value)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.REQUIRED_SETTING_NOT_FOUND.name(), in_key);
        }
        return value;
    }

    /**
     * @param in_key        The setting's key.
     * @param in_requestMap The connection settings.
     * @return The setting's value, null when it is absent.
     */
    protected Variant getOptionalSetting(String in_key, ConnSettingRequestMap in_requestMap)
    {
        // Unlike getRequiredSetting this never throws; callers must handle null.
        return in_requestMap.getProperty(in_key);
    }

    /**
     * Reports a required setting that is absent.
     *
     * @param in_key         The setting's key.
     * @param in_requestMap  The connection settings.
     * @param out_responseMap Receives a ConnectionSetting for the key when it is absent.
     */
    protected void verifyRequiredSetting(String in_key, ConnSettingRequestMap in_requestMap,
        ConnSettingResponseMap out_responseMap)
    {
        // Presence is judged by containsKey alone, not by the value.
        if (!in_requestMap.containsKey(in_key))
        {
            // The response is keyed by the setting's key, and the setting carries only that key.
            out_responseMap.setProperty(in_key, new ConnectionSetting(in_key));
        }
    }

    /**
     * Puts the connection back to its state after connect.
     *
     * @throws ErrorException On failure.
     */
    protected abstract void doReset() throws ErrorException;
}
