/*
 * Property whose range is a Type. The range, the stored string values and the owners of a given
 * value are each read from the worker by the property id fn and wrapped by the connection.
 */
package org.telnerio.box.box2model;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;

public class BoxTProperty extends BoxProperty implements TProperty
{
    public BoxTProperty(BoxConnection con, int fn)
    {
        super(con, fn);
    }

    public Type getRange()
    {
        return con.wrapType(con.worker.range(fn));
    }

    public List<String> getAllValues()
    {
        return Arrays.asList(con.worker.strings(fn));
    }

    public Collection<OntObject> getOwners(String value)
    {
        return con.wrapOntObjects(con.worker.owners(fn, value));
    }

    /**
     * A Type that is not a BoxNamedEntity throws ClassCastException, and null is passed on as a
     * null range id.
     */
    public void setRange(Type range)
    {
        Integer r = null;
        if(range!=null) r = ((BoxNamedEntity) range).fn;
        con.worker.write().setRange(fn, r);
    }
}
