package org.telnerio.box.helper;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;

/**
 * Read helpers over a BoxWorker: first values, membership and class checks.
 */
public class RHelper {

    public static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String[] values, String value) {
        for (String s : values) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first value, or null when the object has none.
     */
    public static String stringValue(BoxWorker worker, int object, int tprop) {
        String[] values = worker.strings(object, tprop);
        return values.length == 0 ? null : values[0];
    }

    public static String stringValue(BoxWorker worker, int object, String tprop) {
        return stringValue(worker, object, worker.resolve(tprop, Entity.TPROPERTY));
    }

    /**
     * The first value as an int, or null when the object has none.
     */
    public static Integer intValue(BoxWorker worker, int object, int tprop) {
        int[] values = worker.ints(object, tprop);
        return values.length == 0 ? null : Integer.valueOf(values[0]);
    }

    public static Integer intValue(BoxWorker worker, int object, String tprop) {
        return intValue(worker, object, worker.resolve(tprop, Entity.TPROPERTY));
    }

    /**
     * True when the object belongs to the class, directly or through a subclass.
     */
    public static boolean isInstanceOf(BoxWorker worker, int object, int cl) {
        return contains(worker.classes(object), cl);
    }

    /**
     * True when sup is among the superclasses of sub. A class is not its own subclass here.
     */
    public static boolean isSubclassOf(BoxWorker worker, int sub, int sup) {
        return contains(worker.classes(sub), sup);
    }

}
