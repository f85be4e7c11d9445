package com.zenbebex.dsi.core.utilities;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * String-keyed Variant map that ignores case in its keys. For example, "User" and "user" are the
 * same entry.
 */
public class ConnSettingRequestMap {

    private TreeMap<String, Variant> m_map;

    public ConnSettingRequestMap() {
        // Case-insensitive order makes keys that differ only in case collide. A null key throws
        // NullPointerException on lookup or insert.
        m_map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    public boolean containsKey(String key) {
        return m_map.containsKey(key);
    }

    public Iterator<String> getKeysIterator() {
        // Keys come back in case-insensitive sorted order, with the case used when each entry was
        // first added.
        return m_map.keySet().iterator();
    }

    /**
     * Gets a Variant.
     *
     * @param key The key
     * @return the Variant found by searching for the specified key.
     */
    public Variant getProperty(String key) {
        // Returns null when no key matches, ignoring case.
        return m_map.get(key);
    }

    /**
     * Sets a Variant.
     *
     * @param key     The key
     * @param variant The value
     */
    public void setProperty(String key, Variant variant) {
        // If a key matching this one ignoring case exists, its value is replaced but the stored
        // key keeps its original case.
        m_map.put(key, variant);
    }

    @Override
    public String toString() {
        return m_map.toString();
    }
}
