// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.Iterator;
import java.util.LinkedHashSet;

import com.teacode.collection.primitive.process.IntProcessor;

/**
 * A set of int values, iterated in insertion order.
 */
public class IntSet implements IntCollection {
    private final LinkedHashSet<Integer> set;

    IntSet(int capacity) {
        set = new LinkedHashSet<Integer>(Math.max(capacity, 1));
    }

    public void add(int value) {
        set.add(value);
    }

    public void addAll(int[] values) {
        for (int v : values)
            set.add(v);
    }

    public boolean contains(int value) {
        return set.contains(value);
    }

    /**
     * Some member of the set; the set must not be empty.
     */
    public int getAny() {
        Iterator<Integer> it = set.iterator();
        if (!it.hasNext())
            throw new IllegalStateException("empty set");
        return it.next();
    }

    public void removeValue(int value) {
        set.remove(value);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    @Override
    public boolean forEach(IntProcessor processor) {
        for (Integer v : set)
            if (!processor.process(v))
                return false;
        return true;
    }

    public int[] toArray() {
        int[] ret = new int[set.size()];
        int i = 0;
        for (Integer v : set)
            ret[i++] = v;
        return ret;
    }
}
