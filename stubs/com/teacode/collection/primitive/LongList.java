// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.ArrayList;

import com.teacode.collection.primitive.process.LongProcessor;

/**
 * An ordered, growable list of long values.
 */
public class LongList {
    private final ArrayList<Long> list = new ArrayList<Long>();

    public void add(long value) {
        list.add(value);
    }

    /**
     * Inserts the value at index (0..size), shifting later values.
     */
    public void add(int index, long value) {
        list.add(index, value);
    }

    public long get(int index) {
        return list.get(index);
    }

    public long removeAt(int index) {
        return list.remove(index);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Calls the processor for each value; returns false if the processor stopped the iteration.
     */
    public boolean forEach(LongProcessor processor) {
        for (Long v : list)
            if (!processor.process(v))
                return false;
        return true;
    }
}
