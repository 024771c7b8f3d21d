/*
 * Deletes an ontology by URI only when no type, class, object, TProperty or OProperty still
 * belongs to it. preverify runs one emptiness check per entity kind, and the first non-empty set
 * throws. doAction then removes the ontology and its name and annotations, and the undo action is
 * CreateOntology.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntSet;

import org.telnerio.box.event.DeleteOntologyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteOntology implements WriteAction, DeleteOntologyEvent {
	private final String uri;
	public DeleteOntology(String[] data) {
		this(data[0]);
	}
	public DeleteOntology(String uri) {
		this.uri = uri;
	}
	@Override
	public final String getURI() {
		return uri;
	}
	/**
	 * Throws DeleteException with the given reason and the name of one member of the set, chosen
	 * by getAny, as an example.
	 */
	private void assertEmpty(Storage storage, IntSet entities, String reason) {
		if (!entities.isEmpty()) throw new DeleteException("Ontology", uri,
				"it has "+reason+" ("+storage.name(entities.getAny()));
	}
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExcistentOntology(uri);
		int ontId = storage.id(uri);
		assertEmpty(storage, storage.types.getReverse(ontId), "a type");
		assertEmpty(storage, storage.classes.getReverse(ontId), "a class");
		assertEmpty(storage, storage.objects.getReverse(ontId), "an object");
		assertEmpty(storage, storage.tProperties.getReverse(ontId), "a tproperty");
		assertEmpty(storage, storage.oProperties.getReverse(ontId), "an oproperty");
	}
	@Override
	public final void doAction(Storage storage) {
		storage.ontologies.removeValue(storage.id(uri));
		storage.deleteNameAndAnno(uri);
	}
	@Override
	public final String[] saveData() {
		return new String[] {uri};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new CreateOntology(uri);
	}
}
