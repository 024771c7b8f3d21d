/*
 * Write action that creates a named class. preverify requires the name to be unused. doAction
 * registers the name as an ONTCLASS entity and maps the new id to the ontology that
 * storage.ontology derives from the name. The undo deletes the class.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.fast.storage.Storage;

public class CreateClass implements WriteAction, CreateClassEvent
{
    private final String name;

    /**
     * data[0] is the class name, the only string saveData writes.
     */
    public CreateClass(String[] data) {
        this(data[0]);
    }

    public CreateClass(String ontClass) {
        this.name = ontClass;
    }

    public final String getClassName() {
        return name;
    }

    public final void preverify(Storage storage) {
        storage.verifyNewEntity(name, "class");
    }

    public final void doAction(Storage storage) {
        storage.classes.put(storage.createName(name, Entity.ONTCLASS), storage.ontology(name));
    }

    public final String[] saveData() {
        return new String[]{name};
    }

    public final WriteAction getUndoAction() {
        return new DeleteClass(name);
    }
}
