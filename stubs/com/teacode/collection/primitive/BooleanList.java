// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.ArrayList;

import com.teacode.collection.primitive.process.BooleanProcessor;

/**
 * An ordered, growable list of boolean values.
 */
public class BooleanList {
    private final ArrayList<Boolean> list = new ArrayList<Boolean>();

    public void add(boolean value) {
        list.add(value);
    }

    /**
     * Inserts the value at index (0..size), shifting later values.
     */
    public void add(int index, boolean value) {
        list.add(index, value);
    }

    public boolean get(int index) {
        return list.get(index);
    }

    public boolean removeAt(int index) {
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
    public boolean forEach(BooleanProcessor processor) {
        for (Boolean v : list)
            if (!processor.process(v))
                return false;
        return true;
    }
}
