/*
 * Orders object ids by each object's value for one t-property, ascending or descending. sort and
 * sortIgnoreCase pick a ValueGenerator from the property's range: int values when the range is the
 * int type, otherwise strings, which sortIgnoreCase lower-cases. sortTyped pairs each id with its
 * value in an ObjectValue, sorts the pairs and unpacks the ids.
 */
package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telnerio.box.BoxWorker;

public class Sorter {

    /**
     * Any mode other than ASC sorts descending. Collections.sort is stable, so equal values keep
     * their input order either way. Example: ids 1,2,3 with values 5,null,3 give 2,3,1 ascending,
     * since null sorts first, and 1,3,2 descending.
     */
    public static int[] sortTyped(int[] objects, SortMode mode, ValueGenerator generator){
        List<ObjectValue<Comparable>> r = new ArrayList<ObjectValue<Comparable>>(objects.length);
        for (int i : objects) {
            r.add(new ObjectValue<Comparable>(i, generator.value(i)));
        }
        if (mode==SortMode.ASC){
            Collections.sort(r);
        } else {
            Collections.sort(r, Collections.<ObjectValue<Comparable>>reverseOrder());
        }
        int[] ret = new int[r.size()];
        int a = 0;
        for (ObjectValue<Comparable> v : r) {
            ret[a++] = v.object;
        }
        return ret;
    }

    /**
     * A property with no range, or any range other than the int type, is compared as strings, so
     * "10" sorts before "9".
     */
    public static int[] sort(final BoxWorker worker, int[] objects, SortMode mode, final int tprop){
        Integer range = worker.range(tprop);
        if (range!=null){
            String rangeName = worker.name(range);
            if (rangeName.equals("http://telnerio.org/#int")){
                return sortTyped(objects, mode, new ValueGenerator() {
                    public Comparable value(int objectId) {
                        return RHelper.intValue(worker, objectId, tprop);
                    }
                });
            }
        }
        return sortTyped(objects, mode, new ValueGenerator() {
            public Comparable value(int objectId) {
                return RHelper.stringValue(worker, objectId, tprop);
            }
        });
    }

    /**
     * Only strings are lower-cased; int ranges sort as in sort. Example: values A, null, b sort
     * ascending as null, A, b.
     */
    public static int[] sortIgnoreCase(final BoxWorker worker, int[] objects, SortMode mode, final int tprop){
        Integer range = worker.range(tprop);
        if (range!=null){
            String rangeName = worker.name(range);
            if (rangeName.equals("http://telnerio.org/#int")){
                return sortTyped(objects, mode, new ValueGenerator() {
                    public Comparable value(int objectId) {
                        return RHelper.intValue(worker, objectId, tprop);
                    }
                });
            }
        }
        return sortTyped(objects, mode, new ValueGenerator() {
            public Comparable value(int objectId) {
                String value = RHelper.stringValue(worker, objectId, tprop);
                return value==null ? null : value.toLowerCase();
            }
        });

    }

    /**
     * Nulls compare below every value, so they lead an ascending sort and trail a descending one.
     * Because the values are raw Comparables, all values in one sort must be of classes that
     * compare with each other.
     */
    private static class ObjectValue<T extends Comparable> implements Comparable<ObjectValue<T>>{
        private int object;
        private final T value;

        public ObjectValue(int object, T value) {
            this.object = object;
            this.value = value;
        }

        public int compareTo(ObjectValue<T> o) {
            T v1 = this.value;
            T v2 = o.value;
            if (v1==null) return v2==null ? 0 : -1;
            if (v2==null) return 1;
            return v1.compareTo(v2);
        }

        @Override
        public boolean equals(Object obj) {
            return compareTo((ObjectValue<T>)obj)==0;
        }
    }

    /**
     * Supplies the sort value for one object id; null is allowed.
     */
    public static interface ValueGenerator {
        Comparable value(int objectId);
    }

}
