/*
 * Identifier for a function that carries a name beside its id. toString returns that name, while
 * equality still comes from the id only.
 */
package org.telnerio.libretto.adapter;

public class FunctionId extends EntityId
{
    String name;
    
    public FunctionId(int id,String nm) {
        super(id); 
        name=nm;
    }
    
    public static FunctionId newId(int ides,String nm)
    {
        return new FunctionId(ides,nm);
    }
    
    @Override
    public String toString()
    {
        return this.name;
    }
}
