/*
 * Write action that creates a named object. preverify requires the name to be unused, doAction
 * registers it as an ONTOBJECT entity, and the undo deletes the object.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateObjectEvent;
import org.telnerio.fast.storage.Storage;

public class CreateObject implements WriteAction, CreateObjectEvent
{
    private final String name;

    public CreateObject(String[] data) {
        this(data[0]);
    }

    public CreateObject(String object) {
        this.name = object;
    }

    public String getObjectName() {
        return name;
    }

    public void preverify(Storage storage) {
        storage.verifyNewEntity(name, "object");
    }

    /**
     * The id from createName is mapped to the ontology that storage.ontology derives from the
     * name.
     */
    public void doAction(Storage storage) {
        storage.objects.put(storage.createName(name, Entity.ONTOBJECT), storage.ontology(name));
    }

    public String[] saveData() {
        return new String[]{name};
    }

    public WriteAction getUndoAction() {
        return new DeleteObject(name);
    }
}
