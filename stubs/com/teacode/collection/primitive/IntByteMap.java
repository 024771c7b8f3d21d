// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;

/**
 * A map from int keys to byte values; get gives null for an absent key.
 */
public class IntByteMap {
    private final HashMap<Integer, Byte> map;

    IntByteMap(int capacity) {
        map = new HashMap<Integer, Byte>(Math.max(capacity, 1));
    }

    public Byte get(int key) {
        return map.get(key);
    }

    public void put(int key, byte value) {
        map.put(key, value);
    }

    public void removeKey(int key) {
        map.remove(key);
    }
}
