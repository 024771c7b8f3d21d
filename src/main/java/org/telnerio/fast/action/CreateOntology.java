/*
 * Write action that creates an ontology identified by its URI. preverify requires the URI to be
 * new, and the undo deletes the ontology again.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateOntologyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateOntology implements WriteAction, CreateOntologyEvent
{
    private final String uri;

    public CreateOntology(String[] data) {
        this(data[0]);
    }

    public CreateOntology(String uri) {
        this.uri = uri;
    }

    public final String getURI() {
        return uri;
    }

    public final void preverify(Storage storage) {
        storage.verifyNewOntology(uri);
    }

    public final void doAction(Storage storage) {
        // Only the id returned by createName is kept. Classes and objects, by contrast, map their
        // id to an ontology.
        storage.ontologies.add(storage.createName(uri, Entity.ONTOLOGY));
    }

    public final String[] saveData() {
        return new String[]{uri};
    }

    public final WriteAction getUndoAction() {
        return new DeleteOntology(uri);
    }
}
