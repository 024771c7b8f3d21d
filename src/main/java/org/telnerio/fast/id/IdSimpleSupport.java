/*
 * Keeps a two-way mapping between names and int ids in two maps that every mutating method updates
 * together. createName assigns the next counter value. addName stores a caller-chosen id without
 * checking for duplicates or moving the counter. refreshCounter recomputes the counter from the
 * highest stored id, so it should run after addName calls to keep createName from reusing an id.
 * Iteration and size read the maps directly.
 */
package org.telnerio.fast.id;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.logging.Logger;

/**
 * A simple implementation of IdSupport interface
 *
 */
public class IdSimpleSupport implements IdSupport {

    private static Logger logger = Logger.getLogger(IdSimpleSupport.class.getName());

    private int nameCounter = 0; // next id to assign


    // map from name to id
    private final ObjectIntMap<String> namesId = CCreator.newObjectIntMap(100000);

    // map from id to name

    private final IntObjectMap<String> idNames = CCreator.newIntObjectMap(100000);

    public IdSimpleSupport() {

    }

    @Override
    public final void refreshCounter() {
        if (!idNames.isEmpty()) {
            // A one-element array gives the anonymous processor a mutable slot, since it can only
            // capture effectively final locals.
            final int[] max = new int[]{0};
            idNames.forEachEntry(new IntObjectProcessor<String>() {
                @Override
                public boolean process(int id, String value) {
                    if (id > max[0]) {
                        max[0] = id;
                    }
                    return true;
                }
            });
            // For stored ids 0, 3 and 7 the counter becomes 8; gaps left by deletions are not
            // refilled.
            nameCounter = max[0] + 1;
        } else {
            nameCounter = 0;
        }
    }

    @Override
    public final int createName(String name) {
        if (namesId.containsKey(name)) {
            throw new IllegalStateException("Name " + name + " already exist");
        }
        if (nameCounter == Integer.MAX_VALUE) {
            throw new IllegalStateException("Too many operations, the TelneRio Storage must be restarted");
        }
        int id = nameCounter++;
        // Going through addName keeps both maps in step; the duplicate and overflow checks above
        // are what createName adds on top of it.
        addName(id, name);
        return id;
    }

    @Override
    public final void addName(int id, String name) {
        namesId.put(name, id);
        idNames.put(id, name);

    }

    @Override
    public final Integer id(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        return namesId.get(name);
    }

    @Override
    public final String name(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Id cannot be null");
        }
        return idNames.get(id);
    }

    @Override
    public final void changeName(String name, String newName) {
        // Removing the old key before putting the new one keeps the entry when newName equals
        // name.
        int id = namesId.get(name);
        namesId.removeKey(name);
        namesId.put(newName, id);
        idNames.put(id, newName);
    }

    @Override
    public final int deleteName(String name) {
        Integer id = namesId.get(name);
        if (id == null) {
            throw new IllegalStateException("Unknown id for name " + name);
        }
        namesId.removeKey(name);
        idNames.removeKey(id);
        return id;
    }

    @Override
    public final boolean forEachName(ObjectProcessor<String> processor) {
        return namesId.forEachKey(processor);
    }

    @Override
    public final boolean forEachIdName(IntObjectProcessor<String> processor) {
        return idNames.forEachEntry(processor);
    }

    @Override
    public final int size() {
        // Counts id entries, so it matches the number of names only while both maps stay in step.
        return idNames.size();
    }
}
