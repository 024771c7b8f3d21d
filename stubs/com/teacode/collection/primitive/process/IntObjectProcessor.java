// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive.process;

/**
 * Callback over int-keyed entries; returning false stops the iteration.
 */
public interface IntObjectProcessor<T> {
    boolean process(int key, T value);
}
