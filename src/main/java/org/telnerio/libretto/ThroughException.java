/*
 * Plain runtime exception with a message and optional cause, and no extra state.
 */
package org.telnerio.libretto;

/**
 * org.telnerio.libretto.ThroughException.java
 */
public class ThroughException extends RuntimeException {

    public ThroughException(String m){
        super(m);
    }

    public ThroughException(String m, Throwable cause){
        super(m,cause);
    }

}
