// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;

import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * A map from object keys to int values; get gives null for an absent key.
 */
public class ObjectIntMap<K> {
    private final HashMap<K, Integer> map;

    ObjectIntMap(int capacity) {
        map = new HashMap<K, Integer>(Math.max(capacity, 1));
    }

    public Integer get(K key) {
        return map.get(key);
    }

    public void put(K key, int value) {
        map.put(key, value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public void removeKey(K key) {
        map.remove(key);
    }

    /**
     * Calls the processor for each key; returns false if the processor stopped the iteration.
     */
    public boolean forEachKey(ObjectProcessor<K> processor) {
        for (K k : map.keySet())
            if (!processor.process(k))
                return false;
        return true;
    }
}
