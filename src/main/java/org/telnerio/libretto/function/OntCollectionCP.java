package org.telnerio.libretto.function;

import org.telnerio.libretto.PathStackRecord;
import org.telnerio.libretto.collection.OntCollection;

/**
 * A choice point that yields the elements of a collection one by one and can start again.
 */
public class OntCollectionCP extends PathStackRecord
{

    public OntCollectionCP(OntCollection col)
    {
        super(col, 0);
    }

    public void rewind()
    {
        setPointer(0);
    }

}
