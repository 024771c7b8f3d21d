/*
 * Removes one direct subclass link between two classes. preverify requires subName to be a direct
 * subclass of superName. doAction removes that link from the superclass's subclass list, clears
 * the structure cache, and then fills newSuperNames with the superclasses that subName still has.
 * The undo action restores the link with AddSubclass.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.RemoveSubclassEvent;
import org.telnerio.fast.storage.Storage;

public class RemoveSubclass implements WriteAction, RemoveSubclassEvent {
	private final String superName;
	private final String subName;
	
	/**
	 * Empty until doAction runs; afterwards it holds the names of subName's remaining direct
	 * superclasses.
	 */
	private final Collection<String> newSuperNames = new ArrayList<String>();
	
	public RemoveSubclass(String[] data) {
		this(data[0], data[1]);
	}
	public RemoveSubclass(String superName, String subName) {
		this.superName = superName;
		this.subName = subName;
	}
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentClass(superName);
		storage.verifyExistentClass(subName);
		if (!storage.subclasses.getDirect(storage.id(superName)).contains(storage.id(subName))) {
			throw new IllegalArgumentException(subName+" is not direct subclass of "+superName);
		}
	}

	@Override
	public final void doAction(Storage storage) {
		int superId = storage.id(superName);
		int subId = storage.id(subName);
		// indexOf searches from position 0 for subId; preverify has already checked that the link
		// exists.
		int index = storage.subclasses.getDirect(superId).indexOf(0, subId);
		storage.subclasses.removeDirect(superId, index);
		// The cache is dropped straight after the link changes, before the remaining superclasses
		// are read below.
		storage.dropStructureCache();
		storage.subclasses.getReverse(subId).forEach(new IntProcessor() {
			@Override
			public boolean process(int i) {
				newSuperNames.add(storage.name(i));
				return true;
			}
		});
	}

	@Override
	public final String[] saveData() {
		return new String[] {superName, subName};
	}

	@Override
	public final WriteAction getUndoAction() {
		return new AddSubclass(superName, subName);
	}
	@Override
	public final String getSuperName() {
		return superName;
	}
	@Override
	public final String getSubName() {
		return subName;
	}
	@Override
	public final Collection<String> getNewSuperNames() {
		return newSuperNames;
	}
}
