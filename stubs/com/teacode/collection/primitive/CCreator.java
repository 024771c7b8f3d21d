// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

/**
 * Factories of the primitive collections; each int argument is an initial capacity.
 */
public final class CCreator {
    private CCreator() {
    }

    public static IntList newIntList(int capacity) {
        return new IntList(capacity);
    }

    public static IntSet newIntSet(int capacity) {
        return new IntSet(capacity);
    }

    public static <V> IntObjectMap<V> newIntObjectMap(int capacity) {
        return new IntObjectMap<V>(capacity);
    }

    public static IntIntMap newIntIntMap(int capacity) {
        return new IntIntMap(capacity);
    }

    public static IntByteMap newIntByteMap(int capacity) {
        return new IntByteMap(capacity);
    }

    public static <K> ObjectIntMap<K> newObjectIntMap(int capacity) {
        return new ObjectIntMap<K>(capacity);
    }

    public static <V> CharObjectMap<V> newCharObjectMap(int capacity) {
        return new CharObjectMap<V>(capacity);
    }

    public static <K> ObjectCharMap<K> newObjectCharMap(int capacity) {
        return new ObjectCharMap<K>(capacity);
    }
}
