/*
 * Creates a TProperty from one name: preverify rejects a name already in use, doAction registers
 * the name and files its id under the ontology the name belongs to, and the undo action is a
 * DeleteTProperty for the same name.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateTPropertyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateTProperty implements WriteAction, CreateTPropertyEvent {
	private final String name;
	public CreateTProperty(String[] data) {
		this(data[0]);
	}
	public CreateTProperty(String name) {
		this.name = name;
	}
	@Override
	public final String getPropertyName() {
		return name;
	}
	@Override
	public final void preverify(Storage s) {
		s.verifyNewEntity(name, "TProperty");
	}
	@Override
	public final void doAction(Storage storage) {
		int id = storage.createName(name, Entity.TPROPERTY);
		storage.tProperties.put(id, storage.ontology(name));
		// The new property is entered in tpropDomain with a null domain.
		storage.tpropDomain.put(id, null);
	}
	@Override
	public final String[] saveData() {
		return new String[] {name};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new DeleteTProperty(name);
	}
}
