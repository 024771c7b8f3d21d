/*
 * Id for types, constructed only through the static newId factory.
 */
package org.telnerio.libretto.adapter;

public class TypeId extends NamedEntityId {
    private TypeId (int id){super(id);}
    public static TypeId newId(int id)
    {
        return new TypeId(id);
    }
}
