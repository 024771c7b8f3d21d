/*
 * Creates a type from one name: preverify rejects a name already in use, doAction registers the
 * name as a TYPE entity and maps its id to the ontology the name belongs to, and the undo action
 * deletes the same type.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateTypeEvent;
import org.telnerio.fast.storage.Storage;

public class CreateType implements WriteAction, CreateTypeEvent {
	private final String name;
	public CreateType(String[] data) {
		this(data[0]);
	}
	public CreateType(String name) {
		this.name = name;
	}
	@Override
	public final void preverify(Storage storage) {
		storage.verifyNewEntity(name, "type");
	}
	@Override
	public final void doAction(Storage storage) {
		storage.types.put(storage.createName(name, Entity.TYPE), storage.ontology(name));
	}
	@Override
	public final String[] saveData() {
		return new String[] {name};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new DeleteType(name);
	}
	
	public final String getName() {
		return name;
	}
}
