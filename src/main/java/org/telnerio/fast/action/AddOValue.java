/*
 * Write action that links an object to another object through an object property, at a position in
 * that object's value list. preverify checks for a null value and that both objects and the
 * property exist, then checks the cardinality limit, index bounds, domain and range. doAction
 * inserts the target's id into the property's per-object list, creating the property's map on
 * first use. It records the position actually used, and getUndoAction and getIndex rely on that.
 * saveData writes the four strings in the order the String[] constructor reads them.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;

import org.telnerio.box.event.AddOValueEvent;
import org.telnerio.box.exception.RangeException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class AddOValue extends AddValue implements AddOValueEvent
{
    private final String value;
    private final int index;
    /**
     * Set only by doAction: index -1 becomes the append position. Until then it is 0.
     */
    private int realIndex;

    public AddOValue(String[] data) {
        this(data[0], data[1], data[2], Integer.parseInt(data[3]));
    }

    public AddOValue(String name, String propertyName, String value, int index) {
        super(name, propertyName);
        this.value = value;
        this.index = index;
    }

    /**
     * When the property has a range class, the value object must have it directly or through a
     * superclass, otherwise a RangeException names the mismatch. A property without a range
     * accepts any object.
     */
    private void verifyRange(Storage storage) {
        Integer range = storage.opropRange.getDirect(storage.id(propertyName));
        if (range != null) {
            IntList list = storage.objectClasses.getDirect(storage.id(value));
            if (list.contains(range))
                return;
            if (storage.getAllSuperclasses(list).contains(range))
                return;
            throw new RangeException(name, propertyName, storage.name(range), value);
        }
    }

    @Override
    public final void preverify(Storage storage) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null (" + propertyName + ')');
        }
        storage.verifyExistentObject(name);
        storage.verifyExistentOProperty(propertyName);
        storage.verifyExistentObject(value);

        Integer propId = storage.id(propertyName);
        BMapIntIntLazy v = storage.ovalues.get(propId);
        // size is the number of values the subject already has for this property, or 0 when the
        // property has never been used.
        int size = (v == null) ? 0 : v.getDirect(storage.id(name)).size();
        Integer card = storage.propMaxCard.get(propId);
        // With cardinality checking on, adding one more value once the count equals the maximum is
        // rejected.
        if (storage.useCard && (card != null) && (size == card)) {
            throw new IllegalArgumentException("too many values (" + card + " already) for " + propertyName);
        }
        // -1 means append. Otherwise 0..size inclusive is allowed. With 2 existing values, index 2
        // appends and 3 is rejected.
        if ((index < -1) || (index > size)) {
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + size + " inclusive) for " + propertyName);
        }

        verifyDomain(storage, storage.opropDomain);
        verifyRange(storage);
    }

    @Override
    public final void doAction(Storage storage) {
        IntObjectMap<BMapIntIntLazy> ovalues = storage.ovalues;
        int propId = storage.id(propertyName);
        BMapIntIntLazy v = ovalues.get(propId);
        if (v == null) {
            v = new BMapIntIntLazy();
            ovalues.put(propId, v);
        }
        Integer id = storage.id(name);
        // With 3 existing values and index -1, realIndex becomes 3.
        realIndex = (index == -1) ? v.getDirect(id).size() : index;
        v.add(id, index, storage.id(value));
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, propertyName, value, String.valueOf(index)};
    }

    /**
     * Removes at realIndex, so this is meaningful only after doAction has run.
     */
    @Override
    public final WriteAction getUndoAction() {
        return new RemoveOValue(name, propertyName, realIndex);
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final int getIndex() {
        return realIndex;
    }
}
