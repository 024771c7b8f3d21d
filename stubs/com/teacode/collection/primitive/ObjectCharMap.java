// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;

/**
 * A map from object keys to char values; get gives null for an absent key.
 */
public class ObjectCharMap<K> {
    private final HashMap<K, Character> map;

    ObjectCharMap(int capacity) {
        map = new HashMap<K, Character>(Math.max(capacity, 1));
    }

    public Character get(K key) {
        return map.get(key);
    }

    public void put(K key, char value) {
        map.put(key, value);
    }
}
