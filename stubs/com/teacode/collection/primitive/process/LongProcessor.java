// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive.process;

/**
 * Callback over long values; returning false stops the iteration.
 */
public interface LongProcessor {
    boolean process(long value);
}
