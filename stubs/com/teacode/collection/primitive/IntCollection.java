// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.IntProcessor;

/**
 * A collection of int values (an IntList or an IntSet).
 */
public interface IntCollection {
    int size();

    boolean isEmpty();

    /**
     * Calls the processor for each value; returns false if the processor stopped the iteration.
     */
    boolean forEach(IntProcessor processor);
}
