/*
 * Deletes a TProperty by name, refusing in preverify while its value map holds any key. doAction
 * clears the property's domain, range and ontology entry and drops its value map from the string,
 * integer, long and boolean stores, then removes the name and annotations. The undo action is
 * CreateTProperty.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteTPropertyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class DeleteTProperty implements WriteAction, DeleteTPropertyEvent {
	private final String name;
	public DeleteTProperty(String[] data) {
		this(data[0]);
	}
	public DeleteTProperty(String name) {
		this.name = name;
	}
	@Override
	public final String getPropertyName() {
		return name;
	}
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentTProperty(name);
		BMapInt ts = storage.getValueMap(storage.id(name));
		if (ts != null && ts.keys().length != 0) {
			throw new DeleteException("Tproperty", name, "There is a string value, so TProperty cannot be deleted");
		}
	}
	@Override
	public final void doAction(Storage storage) {
		int id = storage.id(name);
		storage.tpropDomain.removeDirectKey(id);
		storage.tpropRange.removeDirectKey(id);
		storage.tProperties.removeDirectKey(id);
		// The value map is removed from all four stores, so doAction does not need to know which
		// value kind the property uses.
		storage.tstrings.removeKey(id);
		storage.tintegers.removeKey(id);
		storage.tlongs.removeKey(id);
		storage.tbooleans.removeKey(id);
		storage.deleteNameAndAnno(name);
	}
	@Override
	public final String[] saveData() {
		return new String[] {name};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new CreateTProperty(name);
	}
}
