/*
 * Identifier for objects, with a factory that picks the plain or debug form by the DEBUG constant
 * and a helper that wraps an int array.
 */
package org.telnerio.libretto.adapter;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.BoxWorker;

public class ObjectId extends NamedEntityId {

    public final static boolean DEBUG = false;

    public ObjectId(int id) {
        super(id);
    }

    /**
     * Returns a DebugObjectId, which looks up the name through worker, only when DEBUG is true;
     * otherwise worker is not touched.
     */
    public static ObjectId newId(BoxWorker worker, int id) {
        if (!DEBUG) {
            return new ObjectId(id);
        } else {
            return new DebugObjectId(worker, id);

        }
    }

    public static Collection<ObjectId> convert(BoxWorker worker, int[] objects) {
        // Pre-sized to the array length; items are added in array order.
        Collection<ObjectId> ret = new ArrayList<>(objects.length);
        for (int object : objects) {
            ret.add(newId(worker, object));
        }
        return ret;
    }
}
