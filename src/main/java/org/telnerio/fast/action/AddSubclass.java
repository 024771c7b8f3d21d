/*
 * Write action that makes one class a direct subclass of another. preverify rejects self-links,
 * unknown classes, an existing direct link and any link that would close a cycle. doAction records
 * the subclass's current direct superclass names in oldSuperNames, adds the link and drops the
 * storage's structure cache. The undo action removes the same link.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.AddSubclassEvent;
import org.telnerio.fast.storage.Storage;

public class AddSubclass implements WriteAction, AddSubclassEvent
{
    private final String superName;
    private final String subName;
    /**
     * Filled by doAction from the direct superclasses the subclass had before this link. It is
     * exposed through the event.
     */
    private final Collection<String> oldSuperNames = new ArrayList<String>();

    public AddSubclass(String[] data) {
        this(data[0], data[1]);
    }

    public AddSubclass(String superName, String subName) {
        this.superName = superName;
        this.subName = subName;
    }

    public final void preverify(Storage storage) {
        if (superName.equals(subName)) {
            throw new IllegalArgumentException("Class cannot be subclass of yourself");
        }
        storage.verifyExistentClass(superName);
        storage.verifyExistentClass(subName);
        if (storage.subclasses.getDirect(storage.id(superName)).contains(storage.id(subName))) {
            throw new IllegalArgumentException(subName + " is already direct subclass of " + superName);
        }
        // If the new subclass is already an ancestor of the superclass, the link would make a
        // loop. For example, with A already under B, AddSubclass(A, B) finds B among A's
        // superclasses and is rejected.
        if (storage.getAllSuperclasses(storage.id(superName)).contains(storage.id(subName))) {
            throw new IllegalArgumentException("Class hierarchy cycle detected");
        }
    }

    public final void doAction(final Storage storage) {
        int subId = storage.id(subName);
        // getReverse lists the classes that currently have subName as a direct subclass.
        storage.subclasses.getReverse(subId).forEach(new IntProcessor() {
            public boolean process(int i) {
                oldSuperNames.add(storage.name(i));
                return true;
            }
        });
        storage.subclasses.add(storage.id(superName), subId);
        // The hierarchy has changed, so cached structure data must not be reused.
        storage.dropStructureCache();
    }

    public final String[] saveData() {
        return new String[]{superName, subName};
    }

    public final WriteAction getUndoAction() {
        return new RemoveSubclass(superName, subName);
    }

    public final String getSuperName() {
        return superName;
    }

    public final String getSubName() {
        return subName;
    }

    public final Collection<String> getOldSuperNames() {
        return oldSuperNames;
    }
}
