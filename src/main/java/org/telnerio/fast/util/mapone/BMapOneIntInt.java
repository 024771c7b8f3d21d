package org.telnerio.fast.util.mapone;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;
import com.teacode.file.buffer.WriteBuffer;

import java.util.HashMap;

import org.telnerio.fast.util.mapmany.BMapIntInt;

/**
 * Each key has at most one value, which may be null; a reverse index gives, for a value, the keys
 * that have it. Sets handed out are live: copy them (toArray) before changing the map while going
 * through them.
 */
public class BMapOneIntInt {
    private final HashMap<Integer, Integer> direct;
    private final HashMap<Integer, IntSet> reverse;

    public BMapOneIntInt() {
        this(16);
    }

    public BMapOneIntInt(int capacity) {
        direct = new HashMap<Integer, Integer>(capacity);
        reverse = new HashMap<Integer, IntSet>(capacity);
    }

    /**
     * Sets the value of key, replacing any earlier one. A null value, or WriteBuffer.NULL_INT
     * (how BinaryDumper writes a null value), keeps the key with no value.
     */
    public void put(int key, Integer value) {
        if (value != null && value == WriteBuffer.NULL_INT)
            value = null;
        removeDirectKey(key);
        direct.put(key, value);
        if (value != null) {
            IntSet set = reverse.get(value);
            if (set == null) {
                set = CCreator.newIntSet(4);
                reverse.put(value, set);
            }
            set.add(key);
        }
    }

    /**
     * The value of key; null if the key is absent or has no value.
     */
    public Integer getDirect(int key) {
        return direct.get(key);
    }

    /**
     * The keys whose value is value; an empty set if none.
     */
    public IntSet getReverse(int value) {
        IntSet set = reverse.get(value);
        return (set != null) ? set : CCreator.newIntSet(1);
    }

    public boolean containsDirectKey(int key) {
        return direct.containsKey(key);
    }

    public int[] directKeySet() {
        return BMapIntInt.toArray(direct.keySet());
    }

    public void removeDirectKey(int key) {
        if (!direct.containsKey(key))
            return;
        Integer old = direct.remove(key);
        if (old != null) {
            IntSet set = reverse.get(old);
            set.removeValue(key);
            if (set.isEmpty())
                reverse.remove(old);
        }
    }
}
