package org.telnerio.box.helper;

import java.util.Set;
import java.util.TreeSet;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.base.BaseRequireManager;

/**
 * Facts about whole ontologies: the repository pack name and the ontologies one ontology uses.
 */
public class OntologyHelper {

    /**
     * The name under which the repository keeps the ontology's pack (without ".mvx").
     */
    public static String sha(String uri) {
        return BaseRequireManager.sha(uri);
    }

    /**
     * The other ontologies that the ontology's entities refer to, sorted by id: superclasses,
     * property domains and ranges, object classes, the properties the objects have values of
     * and the object values. The ontology itself is left out.
     */
    public static int[] getUsedOntologies(BoxWorker worker, int ont) {
        Set<Integer> used = new TreeSet<Integer>();
        for (int cl : worker.classes(ont)) {
            addOntologies(worker, used, worker.classesDirect(cl));
        }
        for (int tprop : worker.tprops(ont)) {
            addProperty(worker, used, tprop);
        }
        for (int oprop : worker.oprops(ont)) {
            addProperty(worker, used, oprop);
        }
        for (int obj : worker.objects(ont)) {
            addOntologies(worker, used, worker.classesDirect(obj));
            for (int tprop : worker.tprops(obj)) {
                if (worker.strings(obj, tprop).length > 0) {
                    used.add(worker.ontology(tprop));
                }
            }
            for (int oprop : worker.oprops(obj)) {
                int[] values = worker.objects(obj, oprop);
                if (values.length > 0) {
                    used.add(worker.ontology(oprop));
                    addOntologies(worker, used, values);
                }
            }
        }
        used.remove(ont);
        int[] ret = new int[used.size()];
        int i = 0;
        for (int o : used) {
            ret[i++] = o;
        }
        return ret;
    }

    private static void addProperty(BoxWorker worker, Set<Integer> used, int prop) {
        Integer domain = worker.domain(prop);
        if (domain != null) {
            used.add(worker.ontology(domain));
        }
        Integer range = worker.range(prop);
        if (range != null) {
            used.add(worker.ontology(range));
        }
    }

    private static void addOntologies(BoxWorker worker, Set<Integer> used, int[] ids) {
        for (int id : ids) {
            used.add(worker.ontology(id));
        }
    }

}
