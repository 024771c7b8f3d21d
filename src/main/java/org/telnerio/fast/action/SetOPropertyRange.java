/*
 * Sets or clears the range class of an object property and keeps the previous range by name for
 * undo. preverify checks that the property exists, that a non-null range is an existing class, and
 * that no object values are stored for it. doAction reads the old range from opropRange before
 * writing the new id or null.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetOPropertyRangeEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class SetOPropertyRange implements WriteAction, SetOPropertyRangeEvent {

    private final String name;

    private final String range;

    /**
     * Null until doAction runs. It stays null when no range was set, which makes the undo clear
     * the range.
     */
    private String oldRange;

    public SetOPropertyRange(String[] data) {
        this(data[0], data[1]);
    }

    public SetOPropertyRange(String name, String range) {
        this.name = name;
        this.range = range;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentOProperty(this.name);
        if (this.range != null) {
            storage.verifyExistentClass(this.range);
        }
        BMapIntIntLazy ov = storage.ovalues.get(storage.id(this.name));
        // Any stored object value blocks the change.
        if (ov != null && ov.keys().length != 0)
            throw new IllegalStateException("There are ovalues, so range cannot be changed");
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        Integer oldRangeId = storage.opropRange.getDirect(id);
        if (oldRangeId != null) {
            // Stored as a name, because the undo action takes strings.
            oldRange = storage.name(oldRangeId);
        }
        if (range == null) {
            // A null range is written as a null entry for this id.
            storage.opropRange.put(id, null);
        } else {
            storage.opropRange.put(id, storage.id(range));
        }
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, range};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new SetOPropertyRange(name, oldRange);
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
