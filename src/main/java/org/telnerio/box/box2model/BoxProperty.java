/*
 * Property wrapper over entity id fn. The domain is read and written through the worker, and the
 * cardinalities are parsed from the mincard and maxcard annotations, giving null when an
 * annotation is absent.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.OntClass;
import org.fenvara.model.Property;

public class BoxProperty extends BoxNamedEntity implements Property
{
    public BoxProperty(BoxConnection con, int fn)
    {
        super(con, fn);
    }

    public OntClass getDomain()
    {
        return con.wrapOntClass(con.worker.domain(fn));
    }

    public Integer getMinCardinality()
    {
        String v = getAnnotation("http://telnerio.org/#mincard");
        if(v!=null) return new Integer(v);
        return null;
    }

    public Integer getMaxCardinality()
    {
        String v = getAnnotation("http://telnerio.org/#maxcard");
        if(v!=null) return new Integer(v);
        return null;
    }

    /**
     * An OntClass that is not a BoxNamedEntity throws ClassCastException, and null passes a null
     * domain id.
     */
    public void setDomain(OntClass cl)
    {
        Integer d = null;
        if(cl!=null) d = ((BoxNamedEntity) cl).fn;
        con.worker.write().setDomain(fn, d);
    }
}
