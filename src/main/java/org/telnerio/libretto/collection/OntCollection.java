/*
 * Collection of arbitrary values that adds indexed access, a type tag from CollectionType, typed
 * bulk adds, ranges, and adders that take raw ids together with a worker.
 */
package org.telnerio.libretto.collection;

import java.util.Collection;

import org.telnerio.box.BoxWorker;

public interface OntCollection extends Collection<Object>
{
    public Object get(int index);
    public void setType(CollectionType type);
    public boolean isUndefCol();

    public boolean isObjCol();

    public boolean isDataCol();
    
    public OntCollection addAllTyped(Object o);
    public OntCollection range(int from,int to);
    public String toString(BoxWorker w);
    public OntCollection addAllTyped(Object o,int index);
    public OntCollection remove(int index);
    public void addObject(BoxWorker w,int id);
    public void addObjects(BoxWorker w,int[] ids);

}
