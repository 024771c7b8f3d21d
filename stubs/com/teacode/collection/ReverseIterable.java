// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first.
 */
public class ReverseIterable<T> implements Iterable<T> {
    private final List<T> list;

    public ReverseIterable(List<T> list) {
        this.list = list;
    }

    @Override
    public Iterator<T> iterator() {
        final ListIterator<T> it = list.listIterator(list.size());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return it.hasPrevious();
            }

            @Override
            public T next() {
                return it.previous();
            }
        };
    }
}
