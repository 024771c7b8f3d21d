// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive.process;

/**
 * Callback over int values; returning false stops the iteration.
 */
public interface IntProcessor {
    boolean process(int value);
}
