/*
 * Write action that gives an object one more direct class. preverify rejects an unknown object or
 * class, and a class the object already has directly. Before adding, doAction records the names of
 * the object's current direct classes in oldClassNames, which the event getter exposes. The undo
 * action removes the same class again.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.AddObjectClassEvent;
import org.telnerio.fast.storage.Storage;

public class AddObjectClass implements WriteAction, AddObjectClassEvent
{
    private final String name;
    private final String className;
    /**
     * Filled by doAction from the classes held just before the addition. It stays empty if the
     * action was never executed.
     */
    private final Collection<String> oldClassNames = new ArrayList<String>();

    public AddObjectClass(String[] data) {
        this(data[0], data[1]);
    }

    public AddObjectClass(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public final void preverify(Storage storage) {
        storage.verifyExistentObject(name);
        storage.verifyExistentClass(className);
        if (storage.objectClasses.getDirect(storage.id(name)).contains(storage.id(className))) {
            throw new IllegalArgumentException("Already done");
        }
    }

    public final void doAction(final Storage storage) {
        int objectId = storage.id(name);
        // The processor returns true so every current class is visited.
        storage.objectClasses.getDirect(objectId).forEach(new IntProcessor() {
            public boolean process(int i) {
                oldClassNames.add(storage.name(i));
                return true;
            }
        });
        storage.objectClasses.add(objectId, storage.id(className));
    }

    public final String[] saveData() {
        return new String[]{name, className};
    }

    public final WriteAction getUndoAction() {
        return new RemoveObjectClass(name, className);
    }

    public final String getObjectName() {
        return name;
    }

    public final String getClassName() {
        return className;
    }

    public final Collection<String> getOldClassNames() {
        return oldClassNames;
    }
}
