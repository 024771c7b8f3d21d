/*
 * Runtime exception carrying a key string, which the message includes and getKey returns.
 */
package org.telnerio.libretto;

/**
 * org.telnerio.libretto.LabelException.java
 */
public class LabelException extends RuntimeException {

    private String key;

    public LabelException(String k) {
        super("Uncaught Label/Rollback Exception '" + k + "'. Possibly the quote is missed in the 2nd argument of label/3");
        key = k;
    }
    
    public String getKey(){
    	return key;
    }
}
