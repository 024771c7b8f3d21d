/*
 * Removes one value, by position, from an object's list of values for an OProperty. preverify
 * checks that the object and the property exist and that index lies in 0..size-1 of that list.
 * doAction stores the value's name in oldValue before removing it, so getOldValue and
 * getUndoAction give a meaningful result only after doAction has run.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.RemoveOValueEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class RemoveOValue implements WriteAction, RemoveOValueEvent {
	private final String name;
	private final String opropertyName;
	private final int index;
	/**
	 * Not final because doAction sets it; it stays null until then.
	 */
	private String oldValue;
	public RemoveOValue(String[] data) {
		this(data[0], data[1], Integer.parseInt(data[2]));
	}
	public RemoveOValue(String name, String opropertyName, int index) {
		this.name = name;
		this.opropertyName = opropertyName;
		this.index = index;
	}
	@Override
	public final void preverify(final Storage storage) {
		storage.verifyExistentObject(name);
		storage.verifyExistentOProperty(opropertyName);
		BMapIntIntLazy v = storage.ovalues.get(storage.id(opropertyName));
		if (v == null) throw new IllegalArgumentException("index: "+index+" (there are no values at all)");
		int size = v.getDirect(storage.id(name)).size();
		if (size == 0) throw new IllegalArgumentException("index: "+index+" (there are no values at all)");
		// With 3 values, indexes 0 to 2 pass and index 3 fails with "must be 0;2 inclusive".
		if (index < 0 || index >= size) throw new IllegalArgumentException(
				"index: "+index+" (must be 0;"+(size-1)+" inclusive)");
	}
	@Override
	public final void doAction(Storage storage) {
		int id = storage.id(name);
		BMapIntIntLazy map = storage.ovalues.get(storage.id(opropertyName));
		// The value has to be read before removeDirect, because the entry at index is gone
		// afterwards.
		oldValue = storage.name(map.getDirect(id).get(index));
		map.removeDirect(id, index);
	}
	@Override
	public final String[] saveData() {
		return new String[] {name, opropertyName, String.valueOf(index)};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new AddOValue(name, opropertyName, oldValue, index);
	}
	@Override
	public final String getObjectName() {
		return name;
	}
	@Override
	public final String getPropertyName() {
		return opropertyName;
	}
	@Override
	public final int getIndex() {
		return index;
	}
	@Override
	public final String getOldValue() {
		return oldValue;
	}
}
