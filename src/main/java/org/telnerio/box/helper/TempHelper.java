/*
 * Marks ontology objects as temporary by adding them to the Temporary class, tests that mark, and
 * deletes marked objects that no other entity owns.
 */
package org.telnerio.box.helper;

import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;

public class TempHelper {

    private static final Logger logger = Logger.getLogger( TempHelper.class.getName() );

    /**
     * Non-objects throw IllegalArgumentException. Returns false if the object is already marked
     * and true when the mark was added.
     */
    public static boolean makeTemporary(BoxWorker worker, int entity){
        Entity ent = worker.entity(entity);
        if (ent!= Entity.ONTOBJECT){
            throw new IllegalArgumentException("Only objects can be temporary ("+ent+")");
        }
        int tempClass = worker.resolve("http://telnerio.org/#Temporary", Entity.ONTCLASS);
        if (RHelper.isInstanceOf(worker, entity, tempClass)) return false;
        worker.write().addObjectClass(entity, tempClass);
        return true;
    }

    /**
     * Unlike makeTemporary, this returns false for a non-object instead of throwing.
     */
    public static boolean isTemporary(BoxWorker worker, int entity){
        Entity ent = worker.entity(entity);
        if (ent!= Entity.ONTOBJECT){
            return false;
        }
        Integer tempClass = worker.resolve("http://telnerio.org/#Temporary", Entity.ONTCLASS);
        return RHelper.isInstanceOf(worker, entity, tempClass);
    }

    /**
     * Synchronized on the class so concurrent cleanups run one at a time. Marked objects that
     * still have owners stay marked for a later run.
     */
    public static synchronized void cleanUp(BoxWorker worker){
        Integer tempClass = worker.resolve("http://telnerio.org/#Temporary", Entity.ONTCLASS);
        int[] objects = worker.objects(tempClass);
        int removed = 0;
        for (int object : objects) {
            if (worker.owners(object).length==0){
                worker.write().delete(object);
                removed += 1;
            }
        }
        logger.info(removed + " temporary objects removed");
    }

}
