package org.telnerio.fast.util.mapmany;

/**
 * Common view of the value maps: each key (an object id) has an ordered list of values.
 */
public interface BMapInt {
    /**
     * Keys that have at least one value.
     */
    int[] keys();

    /**
     * Number of values of key (0 if none).
     */
    int getDirectSize(int key);

    /**
     * The value at index of key, as text (numbers in decimal, booleans "true"/"false").
     */
    String getDirectAsString(int key, int index);

    /**
     * Removes the value at index of key.
     */
    void removeDirect(int key, int index);
}
