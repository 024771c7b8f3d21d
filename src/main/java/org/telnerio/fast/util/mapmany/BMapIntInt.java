package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each key has an ordered list of int values; a reverse index gives, for a value, the keys whose
 * list holds it. A key whose list becomes empty is dropped. Lists and sets handed out are live:
 * copy them (toArray) before changing the map while going through them.
 */
public class BMapIntInt {
    private final HashMap<Integer, IntList> direct;

    /**
     * Value to keys; null until first needed (see BMapIntIntLazy), then kept up to date.
     */
    private HashMap<Integer, IntSet> reverse;

    public BMapIntInt() {
        this(16);
    }

    public BMapIntInt(int capacity) {
        direct = new HashMap<Integer, IntList>(capacity);
        reverse = new HashMap<Integer, IntSet>(capacity);
    }

    /**
     * For BMapIntIntLazy: the reverse index is built on the first getReverse.
     */
    BMapIntInt(boolean lazy) {
        direct = new HashMap<Integer, IntList>();
    }

    /**
     * Appends value to the list of key.
     */
    public void add(int key, int value) {
        add(key, -1, value);
    }

    /**
     * Inserts value at index (0..size) of the list of key; -1 appends.
     */
    public void add(int key, int index, int value) {
        IntList list = direct.get(key);
        if (list == null) {
            if (index > 0)
                throw new IndexOutOfBoundsException("index " + index + ", size 0");
            list = CCreator.newIntList(4);
            direct.put(key, list);
        }
        if (index == -1)
            list.add(value);
        else
            list.add(index, value);
        if (reverse != null)
            reverseSet(value).add(key);
    }

    private IntSet reverseSet(int value) {
        IntSet set = reverse.get(value);
        if (set == null) {
            set = CCreator.newIntSet(4);
            reverse.put(value, set);
        }
        return set;
    }

    /**
     * The values of key; an empty list if none.
     */
    public IntList getDirect(int key) {
        IntList list = direct.get(key);
        return (list != null) ? list : CCreator.newIntList(1);
    }

    /**
     * The keys whose list holds value; an empty set if none.
     */
    public IntSet getReverse(int value) {
        if (reverse == null) {
            reverse = new HashMap<Integer, IntSet>();
            for (Map.Entry<Integer, IntList> e : direct.entrySet()) {
                IntList list = e.getValue();
                for (int i = 0; i < list.size(); i++)
                    reverseSet(list.get(i)).add(e.getKey());
            }
        }
        IntSet set = reverse.get(value);
        return (set != null) ? set : CCreator.newIntSet(1);
    }

    public int[] keys() {
        return toArray(direct.keySet());
    }

    /**
     * Removes the value at index of the list of key.
     */
    public void removeDirect(int key, int index) {
        IntList list = direct.get(key);
        if (list == null)
            throw new IndexOutOfBoundsException("index " + index + ", size 0");
        int value = list.removeAt(index);
        if (list.isEmpty())
            direct.remove(key);
        if (reverse != null && !list.contains(value))
            unlink(value, key);
    }

    private void unlink(int value, int key) {
        IntSet set = reverse.get(value);
        if (set != null) {
            set.removeValue(key);
            if (set.isEmpty())
                reverse.remove(value);
        }
    }

    /**
     * Removes value from the list of every key.
     */
    public void removeReverseKey(int value) {
        int[] keys = getReverse(value).toArray();
        for (int key : keys) {
            IntList list = direct.get(key);
            int i;
            while ((i = list.indexOf(0, value)) >= 0)
                list.removeAt(i);
            if (list.isEmpty())
                direct.remove(key);
        }
        reverse.remove(value);
    }

    public static int[] toArray(Collection<Integer> values) {
        int[] ret = new int[values.size()];
        int i = 0;
        for (Integer v : values)
            ret[i++] = v;
        return ret;
    }
}
