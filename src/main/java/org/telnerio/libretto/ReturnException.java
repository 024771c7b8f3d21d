/*
 * Runtime exception carrying any result object; its message names a misplaced return.
 */
package org.telnerio.libretto;

public class ReturnException extends RuntimeException {

    private Object result;

    public ReturnException(Object res) {
        super("Misplaced return without function");
        result = res;
    }

    public Object getResult(){
        return result;
    }

}
