package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.BooleanList;

import java.util.HashMap;

/**
 * Each key (object) has an ordered list of boolean values; used for boolean t-properties. A key
 * whose list becomes empty is dropped.
 */
public class BMapIntBooleanLazy implements BMapInt {
    private final HashMap<Integer, BooleanList> direct = new HashMap<Integer, BooleanList>();

    /**
     * Appends value to the list of key.
     */
    public void add(int key, boolean value) {
        add(key, -1, value);
    }

    /**
     * Inserts value at index (0..size) of the list of key; -1 appends.
     */
    public void add(int key, int index, boolean value) {
        BooleanList list = direct.get(key);
        if (list == null) {
            if (index > 0)
                throw new IndexOutOfBoundsException("index " + index + ", size 0");
            list = new BooleanList();
            direct.put(key, list);
        }
        if (index == -1)
            list.add(value);
        else
            list.add(index, value);
    }

    /**
     * The values of key; an empty list if none.
     */
    public BooleanList getDirect(int key) {
        BooleanList list = direct.get(key);
        return (list != null) ? list : new BooleanList();
    }

    @Override
    public int[] keys() {
        return BMapIntInt.toArray(direct.keySet());
    }

    @Override
    public int getDirectSize(int key) {
        return getDirect(key).size();
    }

    /**
     * "true" or "false".
     */
    @Override
    public String getDirectAsString(int key, int index) {
        return String.valueOf(getDirect(key).get(index));
    }

    @Override
    public void removeDirect(int key, int index) {
        BooleanList list = getDirect(key);
        list.removeAt(index);
        if (list.isEmpty())
            direct.remove(key);
    }
}
