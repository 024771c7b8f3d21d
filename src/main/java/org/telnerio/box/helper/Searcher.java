package org.telnerio.box.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.telnerio.box.BoxWorker;

/**
 * Finds objects by a substring of any of their text values, over all ontologies of a worker.
 */
public class Searcher {

    public static SearchContext findBySubstring(BoxWorker worker, String text) {
        return new SearchContext(worker, find(worker, text));
    }

    /**
     * Scans every object of every ontology, in the worker's order.
     */
    static Set<Integer> find(BoxWorker worker, String text) {
        Set<Integer> ret = new LinkedHashSet<Integer>();
        for (int ont : worker.ontologies()) {
            for (int obj : worker.objects(ont)) {
                if (contains(worker, obj, text)) ret.add(obj);
            }
        }
        return ret;
    }

    static boolean contains(BoxWorker worker, int obj, String text) {
        for (int tprop : worker.tprops(obj)) {
            for (String value : worker.strings(obj, tprop)) {
                if (value.contains(text)) return true;
            }
        }
        return false;
    }

    /**
     * The objects found so far; further terms narrow (and) or widen (or) the set.
     */
    public static class SearchContext {
        private final BoxWorker worker;
        private final Set<Integer> found;

        SearchContext(BoxWorker worker, Set<Integer> found) {
            this.worker = worker;
            this.found = found;
        }

        public SearchContext andBySubstring(String text) {
            Set<Integer> ret = new LinkedHashSet<Integer>();
            for (Integer obj : found) {
                if (contains(worker, obj, text)) ret.add(obj);
            }
            return new SearchContext(worker, ret);
        }

        public SearchContext orBySubstring(String text) {
            Set<Integer> ret = new LinkedHashSet<Integer>(found);
            ret.addAll(find(worker, text));
            return new SearchContext(worker, ret);
        }

        public int[] all() {
            int[] ret = new int[found.size()];
            int t = 0;
            for (Integer obj : found) ret[t++] = obj;
            return ret;
        }
    }
}
