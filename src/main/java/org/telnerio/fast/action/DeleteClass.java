/*
 * Deletes a class by name once preverify finds nothing left that refers to it. The checks run in a
 * fixed order and the first hit throws DeleteException: predefined class, superclasses,
 * subclasses, objects, then use as a TProperty or OProperty domain, and finally use as an
 * OProperty range. doAction then drops the class's superclass links and ontology entry, removes
 * its name and annotations, and clears the structure cache; the undo action is CreateClass.
 * getEntities is shared with DeleteObject to list ids in error messages.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntCollection;
import com.teacode.collection.primitive.process.IntProcessor;

import org.telnerio.box.event.DeleteClassEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteClass implements WriteAction, DeleteClassEvent {
	private final String name;
	public DeleteClass(String[] data) {
		this(data[0]);
	}
	public DeleteClass(String name) {
		this.name = name;
	}
	@Override
	public final String getClassName() {
		return name;
	}
	
	/**
	 * Joins the names of at most limit ids with ", ". Returning false from the processor stops
	 * forEach, so with limit 10 and 25 ids only the first 10 names appear.
	 */
	static String getEntities(final Storage storage, IntCollection ids, final int limit) {
		final StringBuilder sb = new StringBuilder();
		ids.forEach(new IntProcessor() {
			private int t = 0;
			@Override
			public boolean process(int id) {
				if (t == limit) return false;
				if (t > 0) sb.append(", ");
				sb.append(storage.name(id));
				t++;
				return true;
			}
		});
		return sb.toString();
	}
	
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentClass(name);
		int id = storage.id(name);
		int ontId = storage.classes.getDirect(id);
		// Classes owned by the telnerio base ontology are built in and kept.
		if (ontId == storage.id("http://telnerio.org/")) {
			throw new DeleteException("Class", name, "Predefined class cannot be deleted ("+name+')');
		}
		// The reverse side of subclasses gives the superclasses and the direct side gives the
		// subclasses, as the two messages state.
		if (!storage.subclasses.getReverse(id).isEmpty()) {
			throw new DeleteException("Class", name, 
					"It has superclass(es) "+getEntities(storage, storage.subclasses.getReverse(id), 10));
		}
		if (!storage.subclasses.getDirect(id).isEmpty()) {
			throw new DeleteException("Class", name,
					"It has subclass(es) "+getEntities(storage, storage.subclasses.getDirect(id), 10));
		}
		if (!storage.objectClasses.getReverse(id).isEmpty()) {
			throw new DeleteException("Class", name,
					"It has object(s)");
		}
		if (!storage.tpropDomain.getReverse(id).isEmpty()) {
			throw new DeleteException("Class", name,
					"It is used as the domain of " 
					+storage.name(storage.tpropDomain.getReverse(id).getAny())
					+" TProperty");
		}
		if (!storage.opropDomain.getReverse(id).isEmpty()) {
			throw new DeleteException("Class", name,
					"It is used as the domain of " 
					+storage.name(storage.opropDomain.getReverse(id).getAny())
					+" OProperty");
		}
		if (!storage.opropRange.getReverse(id).isEmpty()) {
			throw new DeleteException("Class", name,
					"It is used as a range");
		}
	}
	@Override
	public final void doAction(Storage storage) {
		int id = storage.id(name);
		// Only the reverse side is cleared here; preverify has already required both the
		// superclass and the subclass sets to be empty.
		storage.subclasses.removeReverseKey(id);
		storage.classes.removeDirectKey(id);
		storage.deleteNameAndAnno(name);
		storage.dropStructureCache();
	}
	@Override
	public final String[] saveData() {
		return new String[] {name};
	}
	@Override
	public final WriteAction getUndoAction() {
		return new CreateClass(name);
	}
}
