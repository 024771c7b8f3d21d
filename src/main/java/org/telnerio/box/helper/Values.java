package org.telnerio.box.helper;

import java.util.Date;
import java.util.List;

/**
 * The values of one property of one object, or the result of a query, read in the wanted type.
 * The single-value readers give the first value, or null when there is none.
 */
public interface Values {

    boolean isEmpty();

    int size();

    /**
     * True when the values are objects.
     */
    boolean isObject();

    /**
     * True when the values are entities (objects included).
     */
    boolean isEntity();

    VMap map();

    List<VMap> maps();

    Integer object();

    List<Integer> objects();

    Integer entity();

    List<Integer> entities();

    String string();

    List<String> strings();

    Integer integer();

    List<Integer> integers();

    Long longV();

    List<Long> longs();

    Date dateTime();

    List<Date> dateTimes();

    boolean booleanV();

    List<Boolean> booleans();

}
