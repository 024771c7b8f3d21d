package org.telnerio.fast.util.mapmany;

import com.teacode.util.StringCompressor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each key (object) has an ordered list of string values; used for string-like t-properties. A
 * key whose list becomes empty is dropped.
 */
public class BMapIntStringLazy implements BMapInt {
    private final HashMap<Integer, List<String>> direct = new HashMap<Integer, List<String>>();

    /**
     * Appends value to the list of key.
     */
    public void add(int key, String value) {
        add(key, -1, value);
    }

    /**
     * Inserts value at index (0..size) of the list of key; -1 appends.
     */
    public void add(int key, int index, String value) {
        List<String> list = direct.get(key);
        if (list == null) {
            if (index > 0)
                throw new IndexOutOfBoundsException("index " + index + ", size 0");
            list = new ArrayList<String>(2);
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
    public List<String> getDirect(int key) {
        List<String> list = direct.get(key);
        return (list != null) ? list : new ArrayList<String>(0);
    }

    @Override
    public int[] keys() {
        return BMapIntInt.toArray(direct.keySet());
    }

    @Override
    public int getDirectSize(int key) {
        return getDirect(key).size();
    }

    @Override
    public String getDirectAsString(int key, int index) {
        return getDirect(key).get(index);
    }

    @Override
    public void removeDirect(int key, int index) {
        List<String> list = getDirect(key);
        list.remove(index);
        if (list.isEmpty())
            direct.remove(key);
    }

    /**
     * Replaces every stored string by the compressor's shared instance of it.
     */
    public void compressStrings(StringCompressor compressor) {
        for (List<String> list : direct.values())
            for (int i = 0; i < list.size(); i++)
                list.set(i, compressor.string(list.get(i)));
    }
}
