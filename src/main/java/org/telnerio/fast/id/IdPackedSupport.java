/*
 * Assigns each new name a sequential int id and keeps two maps, name to id and id to name, which
 * every mutating method updates together so lookups work in both directions. createName hands out
 * ids from 0 upward and does not hand out a deleted id again. addName, the iteration methods and
 * size throw UnsupportedOperationException. refreshCounter only resets prefixCounter and leaves
 * the id counter as it is.
 */
package org.telnerio.fast.id;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * An implementation of IdSupport interface that only creates, looks up,
 * renames and deletes names; adding names with a given id, iterating and
 * size are not supported.
 *
 */
public class IdPackedSupport implements IdSupport {

    // prefix counter, reset by refreshCounter
    private char prefixCounter = Character.MIN_VALUE;
    private int nameCounter = 0; // next id to assign

    // map from name to id
    private final ObjectIntMap<String> namesId = CCreator.newObjectIntMap(100000);

    // map from id to name
    private final IntObjectMap<String> idNames = CCreator.newIntObjectMap(100000);

    public IdPackedSupport() {
    }

    @Override
    public final void refreshCounter() {
        prefixCounter = Character.MIN_VALUE;
    }

    @Override
    public final int createName(String name) {
        // Duplicates are rejected before any state changes, so a failed call leaves both maps and
        // the counter untouched.
        if (namesId.containsKey(name)) {
            throw new IllegalStateException("Name " + name + " already exist");
        }
        // Checked before the increment so nameCounter never wraps; the largest id handed out is
        // Integer.MAX_VALUE - 1.
        if (nameCounter == Integer.MAX_VALUE) {
            throw new IllegalStateException("Too many operations, the telnerio must be restarted");
        }
        int id = nameCounter++;
        namesId.put(name, id);
        idNames.put(id, name);
        return id;
    }

    @Override
    public void addName(int id, String name) {
        throw new UnsupportedOperationException();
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
        // The name is expected to exist. Removing the old key before putting the new one keeps the
        // entry when newName equals name, which the reverse order would delete.
        int id = namesId.get(name);
        namesId.removeKey(name);
        namesId.put(newName, id);
        idNames.put(id, newName);
    }

    @Override
    public final int deleteName(String name) {
        // Looking up first lets an unknown name fail before either map is touched.
        Integer id = namesId.get(name);
        if (id == null) {
            throw new IllegalStateException("Unknown id for name " + name);
        }
        namesId.removeKey(name);
        idNames.removeKey(id);
        return id;
    }

    @Override
    public boolean forEachName(ObjectProcessor<String> processor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean forEachIdName(IntObjectProcessor<String> processor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }
}
