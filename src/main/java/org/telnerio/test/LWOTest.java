/*
 * Opens a writable worker, resolves a name, creates one lightweight object and prints its
 * generated name, then lists every ontology id with its name before committing.
 */
package org.telnerio.test;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.storage.StorageBox;

public class LWOTest {
    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            BoxWorker worker = box.work();
            try {
                BoxWriter writer = worker.write();
                worker.resolve("|");
                // newLWObject is the same call LTTData.createC uses for its variable object.
                int obj = writer.newLWObject();
                System.out.println(worker.name(obj));
                for (int o : worker.ontologies()) {
                    System.out.println(o+": "+worker.name(o));
                }
                worker.commit();
            } finally {
                worker.close();
            }
        } finally {
            box.close();
        }
    }
}
