// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;

/**
 * A map from int keys to int values; get gives null for an absent key.
 */
public class IntIntMap {
    private final HashMap<Integer, Integer> map;

    IntIntMap(int capacity) {
        map = new HashMap<Integer, Integer>(Math.max(capacity, 1));
    }

    public Integer get(int key) {
        return map.get(key);
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    public void removeKey(int key) {
        map.remove(key);
    }

    public int[] keys() {
        int[] ret = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet())
            ret[i++] = k;
        return ret;
    }
}
