/*
 * Id for object properties, built only through the static newId factory.
 */
package org.telnerio.libretto.adapter;

public class OPropertyId extends PropertyId {

    private OPropertyId(int id) {
        super(id);
    }
    
    public static OPropertyId newId(int id)
    {
        return new OPropertyId(id);
    }
}
