package org.telnerio.libretto;

import org.telnerio.libretto.collection.OntCollection;

/**
 * Cursor over a collection, starting at a given position.
 */
public class PathStackRecord implements ChoicePoint {

    private final OntCollection col;
    private int pointer;
    private int counter = 0;

    public PathStackRecord(OntCollection col, int pointer) {
        this.col = col;
        this.pointer = pointer;
    }

    public Object next() {
        counter++;
        return col.get(pointer++);
    }

    /**
     * The element the last next returned, or null before the first.
     */
    public Object getCurrent() {
        return pointer > 0 && pointer <= col.size() ? col.get(pointer - 1) : null;
    }

    public boolean hasNext() {
        return pointer < col.size();
    }

    /**
     * How many elements next has returned.
     */
    public int getCounter() {
        return counter;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int p) {
        pointer = p;
    }

    public OntCollection getCollection() {
        return col;
    }

}
