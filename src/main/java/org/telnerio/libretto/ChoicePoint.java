/*
 * Cursor over an OntCollection with next and current elements, a counter and a settable pointer.
 */
package org.telnerio.libretto;

import org.telnerio.libretto.collection.OntCollection;

public interface ChoicePoint{
	Object next();
	Object getCurrent();
    boolean hasNext();
    int getCounter();
    int getPointer();
    void setPointer(int p);
    OntCollection getCollection();
}
