package com.zenbebex.dsi.core.utilities;

import com.zenbebex.dsi.exceptions.IncorrectTypeException;
import com.zenbebex.dsi.exceptions.NumericOverflowException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps integer attribute keys to Variant values. Each single call is synchronized, but walking the
 * keys or entries is not, so changes made while iterating can cause a
 * ConcurrentModificationException.
 */
public class AttributeDataMap {

    private Map<Integer, Variant> m_map;

    public AttributeDataMap() {
        // The synchronized wrapper makes single get, put and contains calls atomic across threads.
        // It does not make sequences of calls atomic, such as checking for a key and then setting
        // it.
        m_map = Collections.synchronizedMap(new HashMap<Integer, Variant>());
    }

    /**
     * Returns an enumeration of the keys in the map.
     *
     * @return An enumeration of the keys in the map.
     */
    public Enumeration<Integer> getKeysEnum() {
        // The enumeration reads the live key set, so keys added or removed during enumeration can
        // make it fail rather than return a snapshot.
        return Collections.enumeration(m_map.keySet());
    }

    public Set<Map.Entry<Integer, Variant>> getEntrySet() {
        // Returns the live entry set and not a copy, so removing entries or calling setValue
        // through it changes this map.
        return this.m_map.entrySet();
    }

    /**
     * Returns an iterator of the keys in the map.
     *
     * @return An iterator of the keys in the map.
     */
    public Iterator<Integer> getKeysIterator() {
        // Iterator over the live key set; its remove call deletes the key from this map.
        return this.m_map.keySet().iterator();
    }


    /**
     * Gets a Property.
     *
     * @param key The key
     * @return the Variant found by searching for the specified key.
     */
    public Variant getProperty(int key) {
        // Returns null when the key is absent. A key stored with a null Variant looks the same, so
        // use isProperty to tell the two apart.
        return this.m_map.get(key);
    }

    /**
     * Returns true if the key is found in the Map.
     *
     * @param key The key
     * @return true if key is found
     */
    public boolean isProperty(int key) {
        return this.m_map.containsKey(key);
    }

    /**
     * Sets a Property.
     *
     * @param key  The key
     * @param type The value type
     * @param val  The value
     * @throws IncorrectTypeException   When instantiating a Variant
     * @throws NumericOverflowException When instantiating a Variant
     */
    public void setProperty(int key, int type, Object val) throws IncorrectTypeException, NumericOverflowException {
        // The Variant is built before the map is touched, so a type or overflow failure leaves any
        // existing value for the key unchanged.
        Variant p = new Variant(type, val);
        // Replaces any value already stored under the key.
        this.m_map.put(key, p);
    }

    /**
     * Sets a property in the property map.
     *
     * @param key  The key of the property to set.
     * @param prop The Variant to set.
     */
    public void setProperty(int key, Variant prop) {
        // Replaces any existing value. A null Variant is stored as given.
        this.m_map.put(key, prop);
    }

    /**
     * Returns true if the Map does not contain any keys.
     *
     * @return Return true if the Map is empty
     */
    public boolean isEmpty() {
        return this.m_map.isEmpty();
    }

    /**
     * Clears the data map.
     */
    public void clear() {
        this.m_map.clear();
    }

    /**
     * Returns true if the key is found in the Map.
     *
     * @param key The key
     * @return true if key is found
     */
    public boolean contains(int key) {
        // Same result as isProperty.
        return this.m_map.containsKey(key);
    }

}
