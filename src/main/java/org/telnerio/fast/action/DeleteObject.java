/*
 * Deletes an object by name only when nothing is attached to it or points at it. preverify throws
 * DeleteException if the object still has classes, if it owns or is the target of any OProperty
 * value, or if it owns a string, boolean, integer or long value of any TProperty; each store is
 * scanned one property id at a time. doAction then removes the object from its ontology and
 * deletes its name and annotations, and the undo action is CreateObject.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntObjectProcessor;

import org.telnerio.box.event.DeleteObjectEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class DeleteObject implements WriteAction, DeleteObjectEvent {
	private final String name;
	public DeleteObject(String[] data) {
		this(data[0]);
	}
	public DeleteObject(String name) {
		this.name = name;
	}
	@Override
	public final String getObjectName() {
		return name;
	}

	@Override
	public final void preverify(final Storage storage) {
		storage.verifyExistentObject(name);
		final int id = storage.id(name);
		if (!storage.objectClasses.getDirect(id).isEmpty()) {
			throw new DeleteException("Object", name, "It has classes");
		}
		// Each entry pairs an OProperty id i with its value map. The reverse lookup finds objects
		// that hold this one as a value, and the direct lookup finds values this object owns.
		storage.ovalues.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
			@Override
			public boolean process(int i, BMapIntIntLazy ov) {
				// Listing at most 10 owners keeps the message short when many objects refer to
				// this one.
				if (!ov.getReverse(id).isEmpty()) {
					throw new DeleteException("Object", name, 
							"It is "+storage.name(i)+" ovalue of "+
							DeleteClass.getEntities(storage, ov.getReverse(id), 10));
				}
				if (!ov.getDirect(id).isEmpty()) {
					throw new DeleteException("Object", name,
							"It has "+storage.name(i)+" ovalue");
				}
				return true;
			}
		});
		// The TProperty stores map objects to strings, booleans, ints or longs, so only the
		// object's own values on the direct side need checking.
		storage.tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>(){
			@Override
			public boolean process(int i, BMapIntStringLazy tv) {
				if (!tv.getDirect(id).isEmpty()) {
					throw new DeleteException("Object", name,
							"It has string value of "+storage.name(i));
				}
				return true;
			}
		});
		storage.tbooleans.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>(){
			@Override
			public boolean process(int i, BMapIntBooleanLazy tv) {
				if (!tv.getDirect(id).isEmpty()) {
					throw new DeleteException("Object", name,
							"It has boolean value of "+storage.name(i));
				}
				return true;
			}
		});
		storage.tintegers.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>(){
			@Override
			public boolean process(int i, BMapIntIntLazy tv) {
				if (!tv.getDirect(id).isEmpty()) {
					throw new DeleteException("Object", name,
							"It has integer value of "+storage.name(i));
				}
				return true;
			}
		});
		storage.tlongs.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>(){
			@Override
			public boolean process(int i, BMapIntLongLazy tv) {
				if (!tv.getDirect(id).isEmpty()) {
					throw new DeleteException("Object", name,
							"It has long or date-time value of "+storage.name(i));
				}
				return true;
			}
		});
	}

	@Override
	public final void doAction(Storage storage) {
		storage.objects.removeDirectKey(storage.id(name));
		storage.deleteNameAndAnno(name);
	}

	@Override
	public final String[] saveData() {
		return new String[] {name};
	}

	@Override
	public final WriteAction getUndoAction() {
		return new CreateObject(name);
	}
}
