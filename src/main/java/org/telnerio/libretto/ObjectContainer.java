/*
 * Base for wrappers around an object, plus a free data slot that equality ignores.
 */
package org.telnerio.libretto;

import java.util.Objects;

/**
 * org.telnerio.libretto.ObjectContainer.java
 */
public abstract class ObjectContainer {

    protected Object obj;
    private Object data;

    /**
     * Unwraps containers and returns other values unchanged, so equals can compare a container
     * with a raw object.
     */
    public static Object getObject(Object o){
        if(o instanceof ObjectContainer)return ((ObjectContainer)o).getObject();
        else return o;
    }

    public int hashCode(){
        // Hash comes from the wrapped object alone, matching equals, which compares unwrapped
        // values.
        return Objects.hashCode(obj);
    }

    public boolean equals(Object o2){
        return Objects.equals(getObject(), getObject(o2));
    }

    public Object getObject(){
        return obj;
    }

    /**
     * The text of the wrapped object.
     */
    public String toString(){
        return String.valueOf(obj);
    }

    public Object getData(){
        return data;
    }

    public void setData(Object dt){
        data = dt;
    }

}
