package com.zenbebex.dsi.core.impl;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Words the messages of the registered components from their resource bundles. The DSI layer's
 * own bundle is registered as component 1.
 */
public class DSIMessageSource
{
    /** The component id of the DSI and JDBC layers' messages. */
    public static final int DSI_COMPONENT_ID = 1;

    /**
     * LinkedHashMap keeps registration order, which sets the fallback order in loadMessage. The
     * DSI bundle comes first because the constructor registers it.
     */
    private final Map<Integer, String> m_bundleNames = new LinkedHashMap<>();
    private final Map<Integer, String> m_componentNames = new LinkedHashMap<>();
    private String m_vendorName = "";

    /**
     * Registers the DSI layer's own messages.
     */
    public DSIMessageSource()
    {
        registerMessages("com.zenbebex.dsi.messages", DSI_COMPONENT_ID, "DSI");
    }

    /**
     * @param in_bundleName    The resource bundle's base name.
     * @param in_componentId   The component's id.
     * @param in_componentName The component's name, shown in its messages.
     */
    public void registerMessages(String in_bundleName, int in_componentId, String in_componentName)
    {
        // Registering an id again replaces its bundle and name but keeps the id's original place
        // in the fallback order.
        m_bundleNames.put(in_componentId, in_bundleName);
        m_componentNames.put(in_componentId, in_componentName);
    }

    /**
     * @param in_vendorName The vendor's name, shown in every message.
     */
    public void setVendorName(String in_vendorName)
    {
        m_vendorName = in_vendorName;
    }

    /**
     * Words a message: the component's text for the key, else the first registered component's
     * that has the key, with the parameters filled in, after the vendor and component names.
     *
     * @param in_locale      The locale.
     * @param in_componentId The component.
     * @param in_key         The message key.
     * @param in_params      The parameters.
     * @return The message.
     */
    public String loadMessage(Locale in_locale, int in_componentId, String in_key, String... in_params)
    {
        // The component's own bundle is tried first. An unregistered id has no bundle name and
        // gives no pattern.
        String pattern = findPattern(m_bundleNames.get(in_componentId), in_locale, in_key);
        for (String bundleName : m_bundleNames.values())
        {
            // The first pattern found is kept. Later bundles, including the component's own again,
            // are tried only while none is found.
            pattern = (null == pattern) ? findPattern(bundleName, in_locale, in_key) : pattern;
        }
        // When no bundle has the key, the key and the parameters joined by ", " form the text: key
        // K with parameters a and b gives "K: a, b". In a pattern, apostrophes quote and {0} takes
        // in_params[0].
        String text = (null == pattern)
            ? in_key + ((0 == in_params.length) ? "" : ": " + String.join(", ", in_params))
            : new MessageFormat(pattern, in_locale).format(in_params);
        // An unregistered component shows its number instead of a name.
        String component = m_componentNames.getOrDefault(in_componentId, String.valueOf(in_componentId));
        // Vendor "V", component "DSI" and key "K" give "[V][DSI](K) " followed by the text.
        return "[" + m_vendorName + "][" + component + "](" + in_key + ") " + text;
    }

    private static String findPattern(String in_bundleName, Locale in_locale, String in_key)
    {
        try
        {
            // getBundle throws MissingResourceException when there is no bundle, and getString
            // throws it when the key is missing; both mean no pattern.
            return (null == in_bundleName) ? null : ResourceBundle.getBundle(in_bundleName, in_locale).getString(in_key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
