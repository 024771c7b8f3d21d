/*
 * Wraps an integer id for classes; outside code creates one only through newId.
 */
package org.telnerio.libretto.adapter;

public class ClassId extends NamedEntityId
{
    private ClassId(int id) {super(id);}
    
    public static ClassId newId(int id)
    {
        return new ClassId(id);
    }
    
    
}
