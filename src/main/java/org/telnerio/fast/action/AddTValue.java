/*
 * Write action that adds a typed text value to an object's data property at a list position.
 * preverify checks for a null value, that the object and property exist, the cardinality limit and
 * index bounds, that the text parses for the property's type, and the domain. doAction parses the
 * text again and inserts it into the map that matches the property type, creating that map on
 * first use. It records the position used for getUndoAction and getIndex. When written through
 * TransactionRW on a DMap property, value already holds the DMap key, not the original text.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntObjectMap;

import org.telnerio.box.event.AddTValueEvent;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class AddTValue extends AddValue implements AddTValueEvent
{
    private final String value;
    private final int index;
    private int realIndex;

    /**
     * Reads name, property name, value and index in the order saveData writes them.
     */
    public AddTValue(String[] data) {
        super(data[0], data[1]);
        this.value = data[2];
        this.index = Integer.parseInt(data[3]);
    }

    public AddTValue(String name, String propertyName, String value, int index) {
        super(name, propertyName);
        this.value = value;
        this.index = index;
    }

    @Override
    public final void preverify(Storage storage) {
        if (value == null) throw new IllegalArgumentException("value cannot be null (" + propertyName + ')');
        storage.verifyExistentObject(name);
        storage.verifyExistentTProperty(propertyName);

        int propId = storage.id(propertyName);
        Integer card = storage.propMaxCard.get(propId);
        BMapInt v = storage.getValueMap(propId);
        // getValueMap gives whichever typed map holds this property. With no map yet, the object
        // has 0 values.
        int size = (v == null) ? 0 : v.getDirectSize(storage.id(name));
        if (storage.useCard && (card != null) && (size == card)) {
            throw new IllegalArgumentException("too many integer values (" + card + " already) for " + propertyName);
        }
        // -1 appends. Otherwise 0..size inclusive is allowed, so with 2 values, index 2 appends
        // and 3 is rejected.
        if (index < -1 || index > size) {
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + size + " inclusive) for " + propertyName);
        }

        // The parse results are discarded; only a thrown exception matters. Number parse failures
        // surface as NumberFormatException. Boolean.parseBoolean accepts any string, treating
        // anything but a case-insensitive "true" as false. Text of other types is not checked.
        if (storage.isIntTProp(propId)) {
            Integer.parseInt(value);
        } else if (storage.isLongTProp(propId)) {
            Long.parseLong(value);
        } else if (storage.isDateTProp(propId)) {
            DateHelper.parse(value);
        } else if (storage.isBooleanTProp(propId)) {
            Boolean.parseBoolean(value);
        } else if (storage.isDoubleTProp(propId)) {
            Double.parseDouble(value);
        }

        verifyDomain(storage, storage.tpropDomain);
    }

    /**
     * The type checks run in the order int, long, boolean, date. Dates share tlongs with long
     * properties and are stored as the long from getTime(). Everything else, double properties
     * included, is stored as the raw string.
     */
    @Override
    public final void doAction(Storage storage) {
        int propId = storage.id(propertyName);
        if (storage.isIntTProp(propId)) {
            IntObjectMap<BMapIntIntLazy> tvalues = storage.tintegers;
            BMapIntIntLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntIntLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            // With 3 existing values and index -1, realIndex becomes 3. An explicit index is kept
            // as given.
            realIndex = (index == -1) ? v.getDirect(id).size() : index;
            v.add(id, index, Integer.parseInt(value));
        } else if (storage.isLongTProp(propId)) {
            IntObjectMap<BMapIntLongLazy> tvalues = storage.tlongs;
            BMapIntLongLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntLongLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = (index == -1) ? v.getDirect(id).size() : index;
            v.add(id, index, Long.parseLong(value));
        } else if (storage.isBooleanTProp(propId)) {
            IntObjectMap<BMapIntBooleanLazy> tvalues = storage.tbooleans;
            BMapIntBooleanLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntBooleanLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = (index == -1) ? v.getDirect(id).size() : index;
            v.add(id, index, Boolean.parseBoolean(value));
        } else if (storage.isDateTProp(propId)) {
            IntObjectMap<BMapIntLongLazy> tvalues = storage.tlongs;
            BMapIntLongLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntLongLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = (index == -1) ? v.getDirect(id).size() : index;
            v.add(id, index, DateHelper.parse(value).getTime());
        } else {
            IntObjectMap<BMapIntStringLazy> tvalues = storage.tstrings;
            BMapIntStringLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntStringLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = (index == -1) ? v.getDirect(id).size() : index;
            v.add(id, index, value);
        }
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, propertyName, value, String.valueOf(index)};
    }

    /**
     * Removes at realIndex, which is set only by doAction.
     */
    @Override
    public final WriteAction getUndoAction() {
        return new RemoveTValue(name, propertyName, realIndex);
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
