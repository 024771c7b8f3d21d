/*
 * Sets or clears the range of a text property and keeps the previous range by name for undo.
 * Unlike the domain, a non-null range is checked with verifyExistentType rather than as a class.
 * preverify also refuses the change while any text values are stored. doAction reads the old range
 * from tpropRange before writing the new id or null.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetTPropertyRangeEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class SetTPropertyRange implements WriteAction, SetTPropertyRangeEvent {

    private final String name;

    private final String range;

    /**
     * Null until doAction runs. It stays null when no range was set, which makes the undo clear
     * the range.
     */
    private String oldRange;

    public SetTPropertyRange(String[] data) {
        this(data[0], data[1]);
    }

    public SetTPropertyRange(String name, String range) {
        this.name = name;
        this.range = range;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentTProperty(this.name);
        if (this.range != null) {
            storage.verifyExistentType(this.range);
        }
        BMapInt ts = storage.getValueMap(storage.id(this.name));
        if (ts != null && ts.keys().length != 0) {
            // The message names the property, so a batch failure shows which one still holds
            // values.
            throw new IllegalStateException("There are values, so range cannot be changed for " + this.name);
        }
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        Integer oldRangeId = storage.tpropRange.getDirect(id);
        if (oldRangeId != null) {
            oldRange = storage.name(oldRangeId);
        }
        if (range == null) {
            // A null range is written as a null entry for this id.
            storage.tpropRange.put(id, null);
        } else {
            storage.tpropRange.put(id, storage.id(this.range));
        }
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, range};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new SetTPropertyRange(this.name, this.oldRange);
    }

    public final String getName() {
        return name;
    }

    public final String getRange() {
        return range;
    }

    public final String getOldRange() {
        return this.oldRange;
    }

}
