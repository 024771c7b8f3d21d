/*
 * Deletes an OProperty by name, refusing in preverify while any object still has a value for it.
 * doAction removes the property's domain, range and ontology entry and its whole value map, then
 * its name and annotations. The undo action is CreateOProperty.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteOPropertyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class DeleteOProperty implements WriteAction, DeleteOPropertyEvent {
	private final String name;
	public DeleteOProperty(String[] data) {
		this(data[0]);
	}
	public DeleteOProperty(String name) {
		this.name = name;
	}
	@Override
	public final String getPropertyName() {
		return name;
	}
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentOProperty(name);
		BMapIntIntLazy ov = storage.ovalues.get(storage.id(name));
		// A property with no value map at all, or with a map that has no keys, counts as having no
		// values.
		if (ov != null && ov.keys().length != 0) {
			throw new DeleteException("Oproperty", name, "It has ovalues");
		}
	}
	@Override
	public final void doAction(Storage storage) {
		int id = storage.id(name);
		storage.opropDomain.removeDirectKey(id);
		storage.opropRange.removeDirectKey(id);
		storage.oProperties.removeDirectKey(id);
		storage.ovalues.removeKey(id);
		storage.deleteNameAndAnno(name);
	}
	@Override
	public final String[] saveData() {
		return new String[] {name};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new CreateOProperty(name);
	}
}
