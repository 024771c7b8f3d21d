package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.LongList;

import java.util.HashMap;

/**
 * Each key (object) has an ordered list of long values; used for long and date t-properties
 * (dates as epoch milliseconds). A key whose list becomes empty is dropped.
 */
public class BMapIntLongLazy implements BMapInt {
    private final HashMap<Integer, LongList> direct = new HashMap<Integer, LongList>();

    /**
     * Appends value to the list of key.
     */
    public void add(int key, long value) {
        add(key, -1, value);
    }

    /**
     * Inserts value at index (0..size) of the list of key; -1 appends.
     */
    public void add(int key, int index, long value) {
        LongList list = direct.get(key);
        if (list == null) {
            if (index > 0)
                throw new IndexOutOfBoundsException("index " + index + ", size 0");
            list = new LongList();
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
    public LongList getDirect(int key) {
        LongList list = direct.get(key);
        return (list != null) ? list : new LongList();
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
     * The number in decimal (for dates: epoch milliseconds).
     */
    @Override
    public String getDirectAsString(int key, int index) {
        return String.valueOf(getDirect(key).get(index));
    }

    @Override
    public void removeDirect(int key, int index) {
        LongList list = getDirect(key);
        list.removeAt(index);
        if (list.isEmpty())
            direct.remove(key);
    }
}
