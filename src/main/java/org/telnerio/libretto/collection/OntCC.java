/*
 * Static factory and helpers for OntCollection values, each backed by SimpleCol. Beyond the plain
 * constructors, it can build a collection by draining a provider, make a one-element collection
 * typed by what its element unwraps to, and return a sorted collection. It can also collapse a
 * result into a normal form.
 */
package org.telnerio.libretto.collection;

import java.util.Collection;
import java.util.Comparator;

import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.ObjectContainer;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.function.OntCollectionCP;

//object collection constructor

public class OntCC
{
   public static OntCollection newCol()
    {
        return new SimpleCol();
    }
    public static OntCollection newCol(CollectionType type)
    {
        return new SimpleCol(type);
    }
    public static OntCollection newCol(CollectionType type,int initCapacity)
    {
        return new SimpleCol(type,initCapacity);
    }
    public static OntCollection newCol(Collection c)
    {
        return new SimpleCol(c);
    }
    public static OntCollection newCol(BoxWorker worker, int[] ids) {
        return new SimpleCol(worker, ids);
    }
    /**
     * Rewinds the provider first, so every part it yields is gathered even if it was read earlier.
     * Each part goes in through addAllTyped, which lets a part contribute one value or many.
     */
    public static OntCollection newCol(OntCollectionCP cp) {
        OntCollection oc = new SimpleCol();
        cp.rewind();
        while (cp.hasNext()) {
            oc.addAllTyped(cp.next());
        }
        return oc;
    }
    public static OntCollection singleton(Object o)
    {
        SimpleCol sc=null;
        // The element is unwrapped through ObjectContainer only to choose the collection type. The
        // original o is what gets added. A collection argument is rejected with a
        // RuntimeException.
        Object o1=ObjectContainer.getObject(o);
        if(o1 instanceof ObjectId)
            sc=new SimpleCol(CollectionType.OBJECT_COL);
        else if (o1 instanceof OntCollection)
            throw new RuntimeException("Attempt to apply OntCC.singleton to a collection "+o.toString());
        else
            sc=new SimpleCol(CollectionType.DATA_COL);
        sc.add(o);
        return sc;
    }
    static public OntCollection sort(OntCollection input,Comparator<? super Object> comp)
    {
        // The result is a new SimpleCol built from input and then sorted with comp.
        SimpleCol ordered=new SimpleCol(input);
        ordered.sort(comp);
        return ordered;
    }
    /**
     * Null and Boolean.FALSE become an empty collection, and a one-element collection becomes its
     * single element. An empty or larger collection, and any other value, is returned unchanged.
     * For example, a collection holding just 7 yields 7, while one holding 7 and 8 stays a
     * collection.
     */
    static public Object normalize(Object sc)
    {
        if(sc==null)
            return newCol();
        if(sc instanceof OntCollection)
        {
            if(((OntCollection)sc).size()==0)
                return sc;
            if(((OntCollection)sc).size()==1)
                return ((OntCollection)sc).get(0);
            return sc;
        }
        if(sc.equals(Boolean.FALSE))
            return newCol();
        return sc;
    }
    
    
}
