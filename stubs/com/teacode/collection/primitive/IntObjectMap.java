// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.HashMap;
import java.util.Map;

import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * A map from int keys to objects; get gives null for an absent key.
 */
public class IntObjectMap<V> {
    private final HashMap<Integer, V> map;

    IntObjectMap(int capacity) {
        map = new HashMap<Integer, V>(Math.max(capacity, 1));
    }

    public V get(int key) {
        return map.get(key);
    }

    public void put(int key, V value) {
        map.put(key, value);
    }

    public void removeKey(int key) {
        map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }

    /**
     * Calls the processor for each entry; returns false if the processor stopped the iteration.
     */
    public boolean forEachEntry(IntObjectProcessor<V> processor) {
        for (Map.Entry<Integer, V> e : map.entrySet())
            if (!processor.process(e.getKey(), e.getValue()))
                return false;
        return true;
    }

    /**
     * Calls the processor for each value; returns false if the processor stopped the iteration.
     */
    public boolean forEachValue(ObjectProcessor<V> processor) {
        for (V v : map.values())
            if (!processor.process(v))
                return false;
        return true;
    }
}
