// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection;

import java.util.AbstractList;

/**
 * A read-only List&lt;Integer&gt; view of an int array.
 */
public class IntArrayList extends AbstractList<Integer> {
    private final int[] values;

    public IntArrayList(int[] values) {
        this.values = values;
    }

    @Override
    public Integer get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
