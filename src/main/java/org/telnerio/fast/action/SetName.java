/*
 * Renames one entity within its ontology after checking that the old name exists, the new name is
 * free and both names belong to the same ontology. Undo swaps the two names back.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetNameEvent;
import org.telnerio.fast.storage.Storage;

public class SetName implements WriteAction, SetNameEvent {

    private final String name;

    private final String newName;

    public SetName(String[] data) {
        this(data[0], data[1]);
    }

    public SetName(String name, String newName) {
        this.name = name;
        this.newName = newName;
    }

    @Override
    public String getOldName() {
        return this.name;
    }

    @Override
    public String getNewName() {
        return this.newName;
    }

    @Override
    public void preverify(Storage storage) {
        storage.verifyExistentEntity(this.name);
        storage.verifyNewEntity(this.newName, "entity");
        // Compares the ontology parts of both names, so a rename cannot move an entity into
        // another ontology.
        if (!storage.ontology(this.name).equals(storage.ontology(this.newName))) {
            throw new IllegalArgumentException("Ontology cannot be changed");
        }
    }

    @Override
    public void doAction(Storage storage) {
        storage.changeName(name, newName);
    }

    @Override
    public String[] saveData() {
        return new String[]{this.name, this.newName};
    }

    @Override
    public WriteAction getUndoAction() {
        // Needs no state from doAction, because the old name is already known.
        return new SetName(this.newName, this.name);
    }

}
