/*
 * Id for ontologies; not a NamedEntityId, and made only through newId.
 */
package org.telnerio.libretto.adapter;

public class OntologyId extends EntityId
{

    private OntologyId(int id) {
       super(id);
    }
    public static OntologyId newId(int ides)
    {
        return new OntologyId(ides);
    }
    
    
}
