// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive.process;

/**
 * Callback over boolean values; returning false stops the iteration.
 */
public interface BooleanProcessor {
    boolean process(boolean value);
}
