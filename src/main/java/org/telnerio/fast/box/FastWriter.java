/*
 * Turns the base writer's id-based calls into named write actions performed by the FastWorker.
 * Creations perform their action first and then read the new id back by name. Class and object
 * deletes instead query the storage inside fw.read and build an ordered array that unlinks the
 * entity before the final delete action, and that array is then performed. The other calls each
 * map to a single action.
 */
package org.telnerio.fast.box;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.base.BaseBoxWriter;
import org.telnerio.fast.action.AddOValue;
import org.telnerio.fast.action.AddObjectClass;
import org.telnerio.fast.action.AddSubclass;
import org.telnerio.fast.action.AddTValue;
import org.telnerio.fast.action.CreateClass;
import org.telnerio.fast.action.CreateOProperty;
import org.telnerio.fast.action.CreateObject;
import org.telnerio.fast.action.CreateOntology;
import org.telnerio.fast.action.CreateTProperty;
import org.telnerio.fast.action.CreateType;
import org.telnerio.fast.action.DeleteClass;
import org.telnerio.fast.action.DeleteOProperty;
import org.telnerio.fast.action.DeleteObject;
import org.telnerio.fast.action.DeleteOntology;
import org.telnerio.fast.action.DeleteTProperty;
import org.telnerio.fast.action.DeleteType;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.RemoveOValue;
import org.telnerio.fast.action.RemoveObjectClass;
import org.telnerio.fast.action.RemoveSubclass;
import org.telnerio.fast.action.RemoveTValue;
import org.telnerio.fast.action.SetAnnotation;
import org.telnerio.fast.action.SetName;
import org.telnerio.fast.action.SetOPropertyDomain;
import org.telnerio.fast.action.SetOPropertyRange;
import org.telnerio.fast.action.SetTPropertyDomain;
import org.telnerio.fast.action.SetTPropertyRange;
import org.telnerio.fast.action.SetURI;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

/**
 * Writer of a FastWorker: each call becomes one or more fast actions, which take names, so ids
 * are turned into names first.
 */
class FastWriter extends BaseBoxWriter {

    /**
     * The same object as the base writer's worker, kept under its FastWorker type so that perform,
     * read, name and id can be called.
     */
    private final FastWorker fw;

    FastWriter(FastWorker worker) {
        super(worker);
        this.fw = worker;
    }

    /**
     * Looks the id up in the worker's name table. Every action built below uses these names.
     */
    private String n(int id) {
        return fw.name(id);
    }

    /**
     * A null id stays null instead of being looked up, so an unset domain or range reaches the
     * action as a null name.
     */
    private String n(Integer id) {
        return id == null ? null : fw.name(id);
    }

    /**
     * The id only exists once the action has run, so the lookup must follow perform. The name
     * given must be the one the action creates the entity under.
     */
    private int create(WriteAction action, String name) {
        fw.perform(action);
        return fw.id(name);
    }

    @Override
    protected int createOntology(String uri) {
        // An ontology is keyed by its URI, so the URI doubles as the lookup name.
        return create(new CreateOntology(uri), uri);
    }

    @Override
    protected int createClass(String fn) {
        return create(new CreateClass(fn), fn);
    }

    @Override
    protected int createObject(String fn) {
        return create(new CreateObject(fn), fn);
    }

    @Override
    protected int createOProperty(String fn) {
        return create(new CreateOProperty(fn), fn);
    }

    @Override
    protected int createTProperty(String fn) {
        return create(new CreateTProperty(fn), fn);
    }

    @Override
    protected int createType(String fn) {
        return create(new CreateType(fn), fn);
    }

    @Override
    protected void domainForTProperty(int prop, Integer domain) {
        // A null domain goes through n(Integer) and reaches the action as null.
        fw.perform(new SetTPropertyDomain(n(prop), n(domain)));
    }

    @Override
    protected void domainForOProperty(int prop, Integer domain) {
        fw.perform(new SetOPropertyDomain(n(prop), n(domain)));
    }

    @Override
    protected void rangeForTProperty(int prop, Integer range) {
        fw.perform(new SetTPropertyRange(n(prop), n(range)));
    }

    @Override
    protected void rangeForOProperty(int prop, Integer range) {
        fw.perform(new SetOPropertyRange(n(prop), n(range)));
    }

    @Override
    protected void removeValueForTProperty(int object, int prop, int index) {
        // The index is passed through unchanged and addresses the object's list of values for that
        // property.
        fw.perform(new RemoveTValue(n(object), n(prop), index));
    }

    @Override
    protected void removeValueForOProperty(int object, int prop, int index) {
        fw.perform(new RemoveOValue(n(object), n(prop), index));
    }

    @Override
    protected void deleteForType(int id) {
        fw.perform(new DeleteType(n(id)));
    }

    /**
     * Unlinks the class from its superclasses, then deletes it. A class with subclasses is still
     * refused by DeleteClass, and the unlinking is then undone.
     */
    @Override
    protected void deleteForClass(final int id) {
        // getReverse on the subclasses map yields the superclasses of id. Each RemoveSubclass
        // takes (super, sub), matching removeSubclass below. The whole array is built inside read
        // and then performed in order.
        fw.perform(fw.read(new ReadAction<WriteAction[]>() {
            public WriteAction[] read(Storage s) {
                String name = s.name(id);
                List<WriteAction> ret = new ArrayList<WriteAction>();
                // toArray copies the superclass set before any action is created.
                for (int sup : s.subclasses.getReverse(id).toArray()) {
                    ret.add(new RemoveSubclass(s.name(sup), name));
                }
                // Kept last, so the class is unlinked from every superclass before it is deleted.
                ret.add(new DeleteClass(name));
                return ret.toArray(new WriteAction[ret.size()]);
            }
        }));
    }

    /**
     * Removes the object's own values (last index first) and its classes, then deletes it. If the
     * object is still a value of another object, the delete fails and nothing is left changed.
     */
    @Override
    protected void deleteForObject(final int id) {
        fw.perform(fw.read(new ReadAction<WriteAction[]>() {
            public WriteAction[] read(Storage s) {
                String name = s.name(id);
                List<WriteAction> ret = new ArrayList<WriteAction>();
                // Walks every text property, and getValueMap returns null for a property that
                // holds no values, which counts as zero here.
                for (int p : s.tProperties.directKeySet()) {
                    BMapInt map = s.getValueMap(p);
                    // Removes values from the last index down, so the indices still to be removed
                    // keep their positions. With three values the actions remove 2, then 1, then
                    // 0.
                    for (int i = map == null ? 0 : map.getDirectSize(id); i > 0; i--) {
                        ret.add(new RemoveTValue(name, s.name(p), i - 1));
                    }
                }
                for (int p : s.oProperties.directKeySet()) {
                    BMapIntIntLazy map = s.ovalues.get(p);
                    // Same countdown for object values, read from ovalues. A property with no map
                    // gives a count of zero.
                    for (int i = map == null ? 0 : map.getDirect(id).size(); i > 0; i--) {
                        ret.add(new RemoveOValue(name, s.name(p), i - 1));
                    }
                }
                // Each direct class of the object gets its own RemoveObjectClass.
                for (int c : s.objectClasses.getDirect(id).toArray()) {
                    ret.add(new RemoveObjectClass(name, s.name(c)));
                }
                // Kept last, after every value and class link of the object has been removed.
                ret.add(new DeleteObject(name));
                return ret.toArray(new WriteAction[ret.size()]);
            }
        }));
    }

    @Override
    protected void deleteForOntology(int id) {
        fw.perform(new DeleteOntology(n(id)));
    }

    @Override
    protected void deleteForOProperty(int id) {
        fw.perform(new DeleteOProperty(n(id)));
    }

    @Override
    protected void deleteForTProperty(int id) {
        fw.perform(new DeleteTProperty(n(id)));
    }

    @Override
    protected void renameOntology(int id, String newFn) {
        // Renaming an ontology means changing its URI, since the URI serves as its name.
        fw.perform(new SetURI(n(id), newFn));
    }

    @Override
    protected void renameNamedEntity(int id, String newFn) {
        fw.perform(new SetName(n(id), newFn));
    }

    @Override
    protected void annotateForEntity(int id, String name, String value) {
        fw.perform(new SetAnnotation(n(id), name, value));
    }

    @Override
    public void addSubclass(int superClassId, int subClassId) {
        fw.perform(new AddSubclass(n(superClassId), n(subClassId)));
    }

    @Override
    public void removeSubclass(int superClassId, int subClassId) {
        fw.perform(new RemoveSubclass(n(superClassId), n(subClassId)));
    }

    @Override
    public void addObjectClass(int objectId, int classId) {
        fw.perform(new AddObjectClass(n(objectId), n(classId)));
    }

    @Override
    public void removeObjectClass(int objectId, int classId) {
        fw.perform(new RemoveObjectClass(n(objectId), n(classId)));
    }

    @Override
    public void addObject(int object, int oprop, int index, int value) {
        // AddOValue takes the value's name before the index, which is the reverse of this method's
        // parameter order.
        fw.perform(new AddOValue(n(object), n(oprop), n(value), index));
    }

    @Override
    public void addString(int object, int tprop, int index, String value) {
        // The text value is passed as is, and only the object and the property are turned into
        // names.
        fw.perform(new AddTValue(n(object), n(tprop), value, index));
    }
}
