package org.telnerio.fast.dmap;

import java.util.Collection;

/**
 * An external store of large string values, each kept under a generated key.
 */
public interface DMap {
    /**
     * Length of the shortest generated key.
     */
    int getMinKeySize();

    /**
     * A first char no generated key starts with.
     */
    char getReservedKeyPrefix();

    /**
     * Stores the value and returns its key.
     */
    String addValue(String value);

    /**
     * The value stored under key, or null.
     */
    String get(String key);

    /**
     * Keys of the stored values equal to value.
     */
    Collection<String> find(String value);
}
