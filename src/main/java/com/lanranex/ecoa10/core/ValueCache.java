package com.lanranex.ecoa10.core;

import java.util.HashMap;

/**
 * Singleton cache of string values indexed by key
 *
 */
public class ValueCache {

    /**
     * Values hashmap
     */
    HashMap<String, String> values = new HashMap<>();

    private static ValueCache instance = null;

    /**
     * Private singleton constructor
     */
    private ValueCache() {
    }

    /**
     * Synchronized singleton instance getter
     *
     * @return ValueCache instance
     */
    public static synchronized ValueCache getInstance() {
        if (instance == null) {
            instance = new ValueCache();
        }

        return instance;
    }

    /**
     * Get a cache value
     *
     * @param key          value key
     * @param defaultValue default value
     * @return the cached value, or the default value if the key is not present
     */
    public String get(String key, String defaultValue) {

        // containsKey is checked instead of testing for a null result, so a key stored with a null
        // value returns null rather than defaultValue.
        if (values.containsKey(key)) {
            defaultValue = values.get(key);
        }

        return defaultValue;
    }

    /**
     * Put a cache value
     *
     * @param key   value key
     * @param value a value
     */
    public void put(String key, String value) {
        // Only getInstance is synchronized. get and put share a plain HashMap.
        values.put(key, value);
    }

}
