// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;

/**
 * A map from char keys to objects.
 */
public class CharObjectMap<V> {
    private final HashMap<Character, V> map;

    CharObjectMap(int capacity) {
        map = new HashMap<Character, V>(Math.max(capacity, 1));
    }

    public void put(char key, V value) {
        map.put(key, value);
    }
}
