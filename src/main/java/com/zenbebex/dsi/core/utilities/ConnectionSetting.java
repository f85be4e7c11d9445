package com.zenbebex.dsi.core.utilities;

/**
 * A connection setting reported back from updateConnectionSettings: one that is required and was
 * not given.
 */
public class ConnectionSetting
{
    private final String m_key;

    /**
     * @param in_key The setting's key.
     */
    public ConnectionSetting(String in_key)
    {
        m_key = in_key;
    }

    /**
     * @return The setting's key.
     */
    public String getKey()
    {
        return m_key;
    }

    /**
     * @return True: only required settings are reported.
     */
    public boolean isRequired()
    {
        // Always true, because the shown code makes these only for settings that are required and
        // missing.
        return true;
    }

    @Override
    public String toString()
    {
        // Just the key, so a collection of settings prints as the missing keys.
        return m_key;
    }
}
