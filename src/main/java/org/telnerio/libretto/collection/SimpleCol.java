/*
 * Keeps values in list order and updates a collection type as values come in. Every single-value
 * add goes through typeOf first, which looks at the value unwrapped by ObjectContainer.getObject
 * and then sets the type. Bulk adds and the typed helpers call add for each element, so they
 * update the type the same way. The constructors from another collection and from ids preset the
 * type; remove and range leave it alone or copy it.
 */
package org.telnerio.libretto.collection;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.ObjectContainer;
import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.adapter.ObjectId;

/**
 * The OntCollection of OntCC: a list that keeps its type up to date as values are added. Object
 * ids make an OBJECT_COL, other values a DATA_COL, and a mix of both a DATA_COL.
 */
public class SimpleCol extends ArrayList<Object> implements OntCollection
{

    private static final long serialVersionUID = 1L;

    private CollectionType type;

    public SimpleCol()
    {
        type = CollectionType.UNDEF_COL;
    }

    public SimpleCol(CollectionType type)
    {
        this.type = type;
    }

    public SimpleCol(CollectionType type, int initCapacity)
    {
        super(initCapacity);
        this.type = type;
    }

    /**
     * A SimpleCol source is copied with super.addAll and keeps its type without checking any
     * element. Any other collection goes through add, one value at a time.
     */
    public SimpleCol(Collection c)
    {
        type = CollectionType.UNDEF_COL;
        if (c instanceof SimpleCol)
        {
            super.addAll(c);
            type = ((SimpleCol) c).type;
        }
        else
        {
            for (Object o : c) add(o);
        }
    }

    /**
     * The type is set before addObjects runs, so an empty id array still gives an OBJECT_COL.
     */
    public SimpleCol(BoxWorker worker, int[] ids)
    {
        super(ids.length);
        type = CollectionType.OBJECT_COL;
        addObjects(worker, ids);
    }

    private void typeOf(Object o)
    {
        CollectionType t = ObjectContainer.getObject(o) instanceof ObjectId ? CollectionType.OBJECT_COL : CollectionType.DATA_COL;
        // An empty list takes the type of its first value, whatever type was set before. For
        // example, new SimpleCol(DATA_COL) plus one object id becomes an OBJECT_COL.
        if (type == CollectionType.UNDEF_COL || isEmpty()) type = t;
        else if (type != t) type = CollectionType.DATA_COL;
    }

    @Override
    public boolean add(Object o)
    {
        typeOf(o);
        return super.add(o);
    }

    @Override
    public void add(int index, Object o)
    {
        typeOf(o);
        super.add(index, o);
    }

    @Override
    public boolean addAll(Collection<?> c)
    {
        for (Object o : c) add(o);
        return !c.isEmpty();
    }

    public void setType(CollectionType type)
    {
        this.type = type;
    }

    public boolean isUndefCol()
    {
        return type == CollectionType.UNDEF_COL;
    }

    public boolean isObjCol()
    {
        return type == CollectionType.OBJECT_COL;
    }

    public boolean isDataCol()
    {
        return type == CollectionType.DATA_COL;
    }

    /**
     * Adds a single value, or every element of a collection.
     */
    public OntCollection addAllTyped(Object o)
    {
        if (o instanceof Collection)
        {
            for (Object e : (Collection) o) add(e);
        }
        else
        {
            add(o);
        }
        return this;
    }

    public OntCollection addAllTyped(Object o, int index)
    {
        if (o instanceof Collection)
        {
            // Raising index after each insert keeps the source order. Adding (a, b) at 2 puts a at
            // 2 and b at 3.
            for (Object e : (Collection) o) add(index++, e);
        }
        else
        {
            add(index, o);
        }
        return this;
    }

    public OntCollection range(int from, int to)
    {
        // Math.max keeps a to that is below from from giving a negative capacity, which ArrayList
        // rejects. The loop then adds nothing. The copied type only lasts while the result is
        // empty, because its first add sets the type again.
        SimpleCol ret = new SimpleCol(type, Math.max(to - from, 0));
        for (int i = from; i < to; i++) ret.add(get(i));
        return ret;
    }

    /**
     * Removes the element and returns this collection.
     */
    public OntCollection remove(int index)
    {
        // The removed element is dropped and the type stays as it was.
        super.remove(index);
        return this;
    }

    public void addObject(BoxWorker w, int id)
    {
        add(ObjectId.newId(w, id));
    }

    /**
     * Makes an empty collection an object collection, even when ids is empty.
     */
    public void addObjects(BoxWorker w, int[] ids)
    {
        if (isEmpty()) type = CollectionType.OBJECT_COL;
        for (int id : ids) add(ObjectId.newId(w, id));
    }

    /**
     * Entities show as their names.
     */
    public String toString(BoxWorker w)
    {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < size(); i++)
        {
            if (i > 0) sb.append(", ");
            Object o = ObjectContainer.getObject(get(i));
            // Non-entities print through String.valueOf, so a null prints as "null".
            sb.append(o instanceof EntityId ? w.name(((EntityId) o).id()) : String.valueOf(o));
        }
        return sb.append(')').toString();
    }

}
