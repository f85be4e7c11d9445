package com.zenbebex.dsi.core.utilities;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * String-keyed ConnectionSetting map that ignores case in its keys. Keys differing only in case
 * share one entry.
 */
public class ConnSettingResponseMap {

    private TreeMap<String, ConnectionSetting> m_map;

    public ConnSettingResponseMap() {
        // Ordering ignores case, so lookups ignore case too. A null key throws
        // NullPointerException.
        m_map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Keys are returned in case-insensitive sorted order.
     */
    public Iterator<String> getKeysIterator() {
        return m_map.keySet().iterator();
    }

    /**
     * Gets a ConnectionSetting.
     *
     * @param key The key
     * @return the ConnectionSetting found by searching for the specified key.
     */
    public ConnectionSetting getProperty(String key) {
        // Returns null when no key matches, ignoring case.
        return m_map.get(key);
    }

    /**
     * Sets a ConnectionSetting.
     *
     * @param key     The key
     * @param setting The setting
     */
    public void setProperty(String key, ConnectionSetting setting) {
        // Replaces the value for a key that matches ignoring case, and keeps the case of the key
        // first stored.
        m_map.put(key, setting);
    }

    public int size() { return m_map.size(); }

    @Override
    public String toString() {
        return m_map.toString();
    }
}
