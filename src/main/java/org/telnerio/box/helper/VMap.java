/*
 * Read-only java.util.Map view of one object's property values. Properties made by MapHelper are
 * keyed by their map key name, and any other property by its full name. Each call queries the
 * worker afresh, so the view follows later changes to the object. get wraps a property in
 * DirectTValues or DirectOValues, and inverse gives InverseOValues for o-properties.
 */
package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.impl.DirectOValues;
import org.telnerio.box.helper.impl.DirectTValues;
import org.telnerio.box.helper.impl.InverseOValues;

public final class VMap implements Map<String,Values> {

    private final BoxWorker worker;
    private final int objectId;

    public VMap(BoxWorker worker, int objectId) {
        this.worker = worker;
        this.objectId = objectId;
    }

    /**
     * Resolves the name as an ontology object, then delegates to the id constructor.
     */
    public VMap(BoxWorker worker, String objectName) {
        this(worker, worker.resolve(objectName, Entity.ONTOBJECT));
    }

    public int id(){
        return objectId;
    }

    public String name(){
        return worker.name(objectId);
    }

    /**
     * Counts every t-property and o-property of the object, including those that are not map keys.
     */
    public int size() {
        return worker.tprops(objectId).length + worker.oprops(objectId).length;
    }

    public boolean isEmpty() {
        return size()==0;
    }

    /**
     * A string that is not an entity name is read as a map key name. An entity name counts only if
     * it is a property the object has. A non-String key throws ClassCastException.
     */
    public boolean containsKey(Object key) {
        String name = (String)key;
        Entity entity = worker.entity(name);
        if (entity==null){
            return MapHelper.isTkey(worker, objectId, name) || MapHelper.isOkey(worker, objectId, name);
        } else {
            int id = worker.id(name);
            if (entity== Entity.TPROPERTY && RHelper.contains(worker.tprops(objectId), id)) return true;
            if (entity== Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id)) return true;
            return false;
        }
    }

    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("Too slow operation");
    }

    public Values get(Object key) {
        String name = (String)key;
        Entity entity = worker.entity(name);
        if (entity==null){
            // tkey and okey are used here to obtain the key's property id. A key that is neither
            // kind gives null, as Map.get does for an absent key.
            if (MapHelper.isTkey(worker, objectId, name)){
                return new DirectTValues(worker, objectId, MapHelper.tkey(worker, objectId, name));
            } else if (MapHelper.isOkey(worker, objectId, name)){
                return new DirectOValues(worker, objectId, MapHelper.okey(worker, objectId, name));
            } else {
                return null;
            }
        } else {
            int id = worker.id(name);
            if (entity== Entity.TPROPERTY && RHelper.contains(worker.tprops(objectId), id)) return new DirectTValues(worker, objectId, id);
            if (entity== Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id)) return new DirectOValues(worker, objectId, id);
            return null;
        }
    }

    /**
     * Only o-properties and o-keys are supported. A t-key, or any t-property even one the object
     * lacks, throws IllegalArgumentException. Unknown names and o-properties the object lacks give
     * null.
     */
    public Values inverse(String name) {
        Entity entity = worker.entity(name);
        if (entity==null){
            if (MapHelper.isTkey(worker, objectId, name)){
                throw new IllegalArgumentException("Only OProperties and OKeys are supported ("+name+")");
            } else if (MapHelper.isOkey(worker, objectId, name)){
                return new InverseOValues(worker, objectId, MapHelper.okey(worker, objectId, name));
            } else {
                return null;
            }
        } else {
            int id = worker.id(name);
            if (entity== Entity.TPROPERTY){
                throw new IllegalArgumentException("Only OProperties and OKeys are supported ("+name+")");
            }
            if (entity== Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id)){
                return new InverseOValues(worker, objectId, id);
            }
            return null;
        }
    }

    /**
     * Each property adds its map key name when name finds one, otherwise its full name; the
     * HashSet keeps each string once.
     */
    public Set<String> keySet() {
        Set<String> ret = new HashSet<String>();
        for (int prop : worker.tprops(objectId)) {
            String mname = MapHelper.name(worker, prop);
            if (mname!=null){
                ret.add(mname);
            } else {
                ret.add(worker.name(prop));
            }
        }
        for (int prop : worker.oprops(objectId)) {
            String mname = MapHelper.name(worker, prop);
            if (mname!=null){
                ret.add(mname);
            } else {
                ret.add(worker.name(prop));
            }
        }
        return ret;
    }

    /**
     * T-property values come first, then o-property values, each in the order the worker returns
     * them.
     */
    public Collection<Values> values() {
        List<Values> ret = new ArrayList<Values>();
        for (int prop : worker.tprops(objectId)) {
            ret.add(new DirectTValues(worker, objectId, prop));
        }
        for (int prop : worker.oprops(objectId)) {
            ret.add(new DirectOValues(worker, objectId, prop));
        }
        return ret;
    }

    /**
     * Each entry recomputes its key on every getKey call and builds a new Values on every getValue
     * call. Entries keep identity equality, so the set holds one entry per property.
     */
    public Set<Entry<String, Values>> entrySet() {
        Set<Entry<String, Values>> ret = new HashSet<Entry<String, Values>>();
        for (final int prop : worker.tprops(objectId)) {
            ret.add(new Entry<String, Values>() {

                public String getKey() {
                    String mname = MapHelper.name(worker, prop);
                    if (mname!=null) return mname;
                    return worker.name(prop);
                }

                public Values getValue() {
                    return new DirectTValues(worker, objectId, prop);
                }

                public Values setValue(Values value) {
                    throw new UnsupportedOperationException("The entry is read-only");
                }
            });
        }
        for (final int prop : worker.oprops(objectId)) {
            ret.add(new Entry<String, Values>() {

                public String getKey() {
                    String mname = MapHelper.name(worker, prop);
                    if (mname!=null) return mname;
                    return worker.name(prop);
                }

                public Values getValue() {
                    return new DirectOValues(worker, objectId, prop);
                }

                public Values setValue(Values value) {
                    throw new UnsupportedOperationException("The entry is read-only");
                }
            });
        }
        return ret;
    }

    //UNSUPPORTED METHODS
    public Values put(String key, Values value) {
        // Every mutator throws UnsupportedOperationException; keys are added through
        // MapHelper.tkey or okey.
        throw new UnsupportedOperationException("The map is read-only");
    }

    public Values remove(Object key) {
        throw new UnsupportedOperationException("The map is read-only");
    }

    public void putAll(Map<? extends String, ? extends Values> m) {
        throw new UnsupportedOperationException("The map is read-only");
    }

    public void clear() {
        throw new UnsupportedOperationException("The map is read-only");
    }

    //CONVENIENCE METHODS
    /**
     * get(key).map()
     */
    public VMap mMap(String key){
        // get returns null for an absent key, so this and every m-prefixed helper below throw
        // NullPointerException unless the key is present.
        return get(key).map();
    }

    /**
     * get(key).maps()
     */
    public List<VMap> mMaps(String key){
        return get(key).maps();
    }

    /**
     * get(key).size()
     */
    public int mSize(String key){
        return get(key).size();
    }

    /**
     * get(key).isObject()
     */
    public boolean isObject(String key){
        return get(key).isObject();
    }

    /**
     * get(key).string()
     */
    public String mString(String key){
        return get(key).string();
    }

    /**
     * get(key).strings()
     */
    public List<String> mStrings(String key){
        return get(key).strings();
    }

    /**
     * get(key).integer()
     */
    public Integer mInteger(String key){
        return get(key).integer();
    }

    /**
     * get(key).integers()
     */
    public List<Integer> mIntegers(String key){
        return get(key).integers();
    }

    /**
     * get(key).longV()
     */
    public Long mLong(String key){
        return get(key).longV();
    }

    /**
     * get(key).longs()
     */
    public List<Long> mLongs(String key){
        return get(key).longs();
    }

    /**
     * get(key).dateTime()
     */
    public Date mDateTime(String key){
        return get(key).dateTime();
    }

    /**
     * get(key).dateTimes()
     */
    public List<Date> mDateTimes(String key){
        return get(key).dateTimes();
    }

    /**
     * get(key).booleanV()
     */
    public boolean mBoolean(String key){
        return get(key).booleanV();
    }

    /**
     * get(key).booleans()
     */
    public List<Boolean> mBooleans(String key){
        return get(key).booleans();
    }

}
