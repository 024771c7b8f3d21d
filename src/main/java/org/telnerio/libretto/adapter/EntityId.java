/*
 * Base identifier holding one int. Equality and hashing depend on the id alone, so ids of
 * different subclasses with the same number compare equal.
 */
package org.telnerio.libretto.adapter;

public class EntityId
{
    protected final int id;

    EntityId(int ides) {
        this.id = ides; 
    }
    
    public final int id()
    {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
       return (obj instanceof EntityId && ((EntityId)obj).id==id);
    }

    @Override
    public int hashCode() {
       return id;
    }
}
