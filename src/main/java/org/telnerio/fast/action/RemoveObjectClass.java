/*
 * Removes one class from an object's class list. preverify requires the object to be directly
 * classed by that class. Then, for that class and each of its subclasses, it throws
 * IllegalStateException if the object is a value of an OProperty ranged on the class, or owns an
 * OProperty or TProperty value whose domain is the class. doAction removes the class from the list
 * and records the names of the classes left; the undo action is AddObjectClass.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.RemoveObjectClassEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class RemoveObjectClass implements WriteAction, RemoveObjectClassEvent {
	private final String name;
	private final String className;
	
	/**
	 * Empty until doAction runs; afterwards it holds the names of the classes the object still
	 * has.
	 */
	private final Collection<String> newClassNames = new ArrayList<String>();
	
	public RemoveObjectClass(String[] data) {
		this(data[0], data[1]);
	}
	public RemoveObjectClass(String name, String className) {
		this.name = name;
		this.className = className;
	}
	@Override
	public final void preverify(final Storage storage) {
		storage.verifyExistentObject(name);
		storage.verifyExistentClass(className);
		final Integer object = storage.id(name);
		final Integer cl = storage.id(className);
		if (!storage.objectClasses.getDirect(object).contains(cl)) {
			throw new IllegalArgumentException("object "+name+" is not classed by "+className);
		}
		verifyRange(storage, object, cl);
		verifyDomain(storage, object, cl);
		// The same two checks are repeated for every subclass of the class, so a value tied to any
		// class below it also blocks the removal.
		storage.getAllSubclasses(cl).forEach(new IntProcessor() {
			@Override
			public boolean process(int c) {
				verifyRange(storage, object, c);
				verifyDomain(storage, object, c);
				return true;
			}
		});
	}
	
	/**
	 * Finds the OProperties whose range is cl and throws if any object holds obj as a value of one
	 * of them. A property with no value map is skipped.
	 */
	private static void verifyRange(final Storage storage, final int obj, final int cl) {
		IntSet oprops = storage.opropRange.getReverse(cl);
		oprops.forEach(new IntProcessor() {
			@Override
			public boolean process(int oprop) {
				BMapIntIntLazy ov = storage.ovalues.get(oprop);
				if (ov != null) {
					IntSet owners = ov.getReverse(obj);
					if (!owners.isEmpty()) {
						throw new IllegalStateException("The object is an object value of an o-property.\n"
								+"Owner:"+storage.names(owners)+"\n"
								+"O-property:"+storage.name(oprop)+"\nO-property range: "+storage.name(cl)+"\n"
								+"Object value (the object): "+storage.name(obj)+"\n"
								+"That value must be removed before removing the object from class.");
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Throws if obj owns a value of any OProperty or TProperty whose domain is cl. The OProperty
	 * check reads the object's direct value list, and the TProperty check reads the direct size in
	 * the map returned by getValueMap.
	 */
	private static void verifyDomain(final Storage storage, final int obj, final int cl) {
		IntSet oprops = storage.opropDomain.getReverse(cl);
		oprops.forEach(new IntProcessor() {
			@Override
			public boolean process(int oprop) {
				BMapIntIntLazy ov = storage.ovalues.get(oprop);
				if (ov != null) {
					IntList values = ov.getDirect(obj);
					if (!values.isEmpty()) {
						throw new IllegalStateException(
								"The object has an o-property value.\n"
								+"Object: "+storage.name(obj)+"\n"
								+"O-property:"+storage.name(oprop)+"\nObject value:"+
								storage.names(values)+"\n"
								+"O-property domain: "+storage.name(cl)+"\n"
								+"That value must be removed before removing the object from the class.");
					}
				}
				return true;
			}
		});
		IntSet tprops = storage.tpropDomain.getReverse(cl);
		tprops.forEach(new IntProcessor() {
			@Override
			public boolean process(int tprop) {
				BMapInt ov = storage.getValueMap(tprop);
				if (ov != null && ov.getDirectSize(obj) != 0) {
					throw new IllegalStateException( 
							"The object has a t-property value.\n"
							+"Object: "+storage.name(obj)+"\n"
							+"T-property: "+storage.name(tprop)+"\n"
							+"T-property domain: "+storage.name(cl)+"\n"
							+"That value must be removed before removing the object from the class.");
				}
				return true;
			}
		});
	}

	@Override
	public final void doAction(Storage storage) {
		int id = storage.id(name);
		// indexOf searches from position 0 for the class id; preverify has already checked that
		// the id is in the list.
		int index = storage.objectClasses.getDirect(id)
		    .indexOf(0, storage.id(className));
		storage.objectClasses.removeDirect(id, index);
		// The names are collected after the removal, so with classes A, B and C and B removed,
		// newClassNames holds A and C.
		storage.objectClasses.getDirect(id).forEach(new IntProcessor(){
			@Override
			public boolean process(int i) {
				newClassNames.add(storage.name(i));
				return true;
			}
		});
	}

	@Override
	public final String[] saveData() {
		return new String[] {name, className};
	}

	@Override
	public final WriteAction getUndoAction() {
		return new AddObjectClass(name, className);
	}
	@Override
	public final String getObjectName() {
		return name;
	}
	@Override
	public final String getClassName() {
		return className;
	}
	@Override
	public final Collection<String> getNewClassNames() {
		return newClassNames;
	}
}
