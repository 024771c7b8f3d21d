/*
 * Removes one value, chosen by its position, from the list a text property holds for a named
 * object, and keeps the removed string so the step can be undone. preverify checks the object, the
 * property and the index before doAction runs, because doAction does no checks of its own.
 * saveData gives the three strings that the String[] constructor reads back. getUndoAction needs
 * doAction to have run first, since only doAction fills oldValue.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.RemoveTValueEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class RemoveTValue implements WriteAction, RemoveTValueEvent {

    private final String name;

    private final String tpropertyName;

    private final int index;

    /**
     * Set only by doAction, so it is null until then and an undo built earlier would carry null.
     */
    private String oldValue;

    public RemoveTValue(String[] data) {
        // Expects the object name, the property name and the index in the order saveData writes
        // them. A non-numeric index throws NumberFormatException.
        this(data[0], data[1], Integer.parseInt(data[2]));
    }

    public RemoveTValue(String name, String tpropertyName, int index) {
        this.name = name;
        this.tpropertyName = tpropertyName;
        this.index = index;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentObject(name);
        storage.verifyExistentTProperty(tpropertyName);
        int tpropId = storage.id(tpropertyName);
        BMapInt v = storage.getValueMap(tpropId);
        if (v == null) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all) for " + tpropertyName);
        }
        // Counts the values stored directly for this object. With size 3 the valid indexes are 0
        // to 2, and index 3 fails below with the range 0;2.
        int size = v.getDirectSize(storage.id(name));
        if (size == 0) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all) for " + tpropertyName);
        } else if (index < 0 || index >= size) {
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + (size - 1) + " inclusive) for " + tpropertyName);
        }
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        int tpropId = storage.id(tpropertyName);
        BMapInt map = storage.getValueMap(tpropId);
        // Read before the removal, because the value can no longer be fetched by this index once
        // it is removed.
        this.oldValue = map.getDirectAsString(id, index);
        map.removeDirect(id, index);
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, tpropertyName, String.valueOf(index)};
    }

    @Override
    public final WriteAction getUndoAction() {
        // Hands the removed string and the same index to AddTValue, which reverses this removal.
        return new AddTValue(this.name, this.tpropertyName, this.oldValue, this.index);
    }

    @Override
    public final String getObjectName() {
        return name;
    }

    @Override
    public final String getPropertyName() {
        return tpropertyName;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final String getOldValue() {
        return this.oldValue;
    }

}
