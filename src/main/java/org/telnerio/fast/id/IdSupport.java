package org.telnerio.fast.id;

import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * Two-way table between entity names and their int ids.
 */
public interface IdSupport {
    /**
     * Makes the next created id follow the largest id present (call after addName).
     */
    void refreshCounter();

    /**
     * Gives the new name a fresh id; a name already present is an error.
     */
    int createName(String name);

    /**
     * Records the name under the given id.
     */
    void addName(int id, String name);

    /**
     * The id of name, or null.
     */
    Integer id(String name);

    /**
     * The name of id, or null.
     */
    String name(Integer id);

    void changeName(String name, String newName);

    /**
     * Removes the name and returns its id.
     */
    int deleteName(String name);

    boolean forEachName(ObjectProcessor<String> processor);

    boolean forEachIdName(IntObjectProcessor<String> processor);

    int size();
}
