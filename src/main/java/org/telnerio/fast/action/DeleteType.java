/*
 * Deletes a type by name. preverify refuses a type owned by the predefined ontology and a type
 * still used as a TProperty range. doAction removes the type's ontology entry, name and
 * annotations, and the undo action is CreateType.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteTypeEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteType implements WriteAction, DeleteTypeEvent {
	private final String name;
	public DeleteType(String[] data) {
		this(data[0]);
	}
	public DeleteType(String name) {
		this.name = name;
	}
	@Override
	public void preverify(Storage storage) {
		storage.verifyExistentType(name);
		int id = storage.id(name);
		int ontId = storage.types.getDirect(id);
		// The type's ontology id is compared with the id of the built-in ontology URI; a match
		// means the type is predefined.
		if (ontId == storage.id("http://telnerio.org/")) {
			throw new DeleteException("Type", name, "Predefined type cannot be deleted");
		}
		if (!storage.tpropRange.getReverse(id).isEmpty()) {
			throw new DeleteException("Type", name, "Used as a range");
		}
	}
	@Override
	public void doAction(Storage storage) {
		storage.types.removeDirectKey(storage.id(name));
		storage.deleteNameAndAnno(name);
	}
	@Override
	public String[] saveData() {
		return new String[] {name};
	}
	@Override
	public WriteAction getUndoAction() {
		return new CreateType(name);
	}
	public String getName() {
		return name;
	}
}
