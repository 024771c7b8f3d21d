// Stands in for the outside com.teacode library (not available); only the members this project uses.
package com.teacode.collection.primitive;

import java.util.Arrays;

import com.teacode.collection.primitive.process.IntProcessor;

/**
 * An ordered, growable list of int values.
 */
public class IntList implements IntCollection {
    private int[] data;
    private int size;

    IntList(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    private void ensure(int needed) {
        if (needed > data.length)
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
    }

    public void add(int value) {
        ensure(size + 1);
        data[size++] = value;
    }

    /**
     * Inserts the value at index (0..size), shifting later values.
     */
    public void add(int index, int value) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        ensure(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public void addAll(int[] values) {
        ensure(size + values.length);
        System.arraycopy(values, 0, data, size, values.length);
        size += values.length;
    }

    public int get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return data[index];
    }

    /**
     * Removes and returns the value at index, shifting later values.
     */
    public int removeAt(int index) {
        int v = get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return v;
    }

    public boolean contains(int value) {
        return indexOf(0, value) >= 0;
    }

    /**
     * Index of the first occurrence of value at or after from, or -1.
     */
    public int indexOf(int from, int value) {
        for (int i = Math.max(from, 0); i < size; i++)
            if (data[i] == value)
                return i;
        return -1;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean forEach(IntProcessor processor) {
        for (int i = 0; i < size; i++)
            if (!processor.process(data[i]))
                return false;
        return true;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
