/*
 * Each container holds one element of an iterator shared with the containers made from it.
 */
package org.telnerio.libretto;

import java.util.Iterator;

import org.telnerio.libretto.collection.OntCollection;

/**
 * org.telnerio.libretto.IterContainer.java
 */
public class IterContainer extends ObjectContainer {

    private final Iterator it;

    public IterContainer(OntCollection oc){
        it = oc.iterator();
        if(it.hasNext())obj = it.next();
        else obj = null;
    }

    /**
     * Advances the shared iterator, so earlier containers keep their element; obj is null once it
     * is exhausted.
     */
    private IterContainer(IterContainer ic){
        it = ic.it;
        if(it.hasNext())obj = it.next();
        else obj = null;
    }

    public Object next(){
        return new IterContainer(this);
    }

}
