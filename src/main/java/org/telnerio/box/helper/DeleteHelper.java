package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;

/**
 * Deletes data from a box.
 */
public class DeleteHelper {

    /**
     * Deletes every user ontology with all it holds, and the objects of the "|" ontology, so that
     * the same ontologies can be imported again. The predefined http://telnerio.org/ and "|"
     * ontologies stay, and so do required ontologies, which are read-only. The order follows the
     * delete rules: values, objects (with their classes), properties, subclass links, classes, types,
     * ontologies.
     */
    public static void deleteAllData(BoxWorker worker) {
        BoxWriter writer = worker.write();
        List<Integer> onts = new ArrayList<Integer>();
        for (int ont : worker.ontologies()) {
            if (!worker.name(ont).equals("http://telnerio.org/") && worker.isRequired(ont) == null) {
                onts.add(ont);
            }
        }
        for (int ont : onts) {
            for (int obj : worker.objects(ont)) {
                writer.removeValues(obj);
            }
        }
        for (int ont : onts) {
            for (int obj : worker.objects(ont)) {
                writer.delete(obj);
            }
        }
        // The "|" ontology keeps only its lightweight objects, deleted above.
        onts.remove(worker.id("|"));
        for (int ont : onts) {
            for (int prop : worker.tprops(ont)) {
                writer.delete(prop);
            }
            for (int prop : worker.oprops(ont)) {
                writer.delete(prop);
            }
        }
        for (int ont : onts) {
            for (int cl : worker.classes(ont)) {
                for (int sup : worker.classesDirect(cl)) {
                    writer.removeSubclass(sup, cl);
                }
            }
        }
        for (int ont : onts) {
            for (int cl : worker.classes(ont)) {
                writer.delete(cl);
            }
            for (int type : worker.types(ont)) {
                writer.delete(type);
            }
            writer.delete(ont);
        }
    }

}
