/*
 * Write action that creates a named object property. preverify requires the name to be unused.
 * doAction registers it as an OPROPERTY entity, maps the new id to the ontology derived from the
 * name and adds a domain entry. The undo deletes the property.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateOPropertyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateOProperty implements WriteAction, CreateOPropertyEvent
{
    private final String name;

    public CreateOProperty(String[] data) {
        this(data[0]);
    }

    public CreateOProperty(String name) {
        this.name = name;
    }

    public final String getPropertyName() {
        return name;
    }

    public final void preverify(Storage storage) {
        storage.verifyNewEntity(name, "oproperty");
    }

    public final void doAction(Storage storage) {
        int id = storage.createName(name, Entity.OPROPERTY);
        storage.oProperties.put(id, storage.ontology(name));
        // A null value is put for the new id, so opropDomain holds a key for the property from
        // creation on.
        storage.opropDomain.put(id, null);
    }

    public final String[] saveData() {
        return new String[]{name};
    }

    public final WriteAction getUndoAction() {
        return new DeleteOProperty(name);
    }
}
