/*
 * Wraps a value together with a fixed integer index, read back by getIndex.
 */
package org.telnerio.libretto;

/**
 * org.telnerio.libretto.PropValContainer.java
 */
public class PropValContainer extends ObjectContainer {

    private final int index;

    public PropValContainer(Object o, int idx){
        obj = o;
        index = idx;
    }

    public int getIndex(){
        return index;
    }

}
