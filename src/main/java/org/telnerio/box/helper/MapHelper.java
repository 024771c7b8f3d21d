/*
 * Stores string-keyed maps inside an ontobase: each key becomes a t-property or o-property plus a
 * class in the map ontology, and a map object holds the key by being an instance of that class.
 * initIfNeed creates the ontology and the Map class on demand. tkey and okey create or reuse a
 * key's property and class and tag the map with the class. removeKey untags the map and deletes
 * both once no object holds the key. name, getTKeys and getOKeys turn properties back into key
 * names, and the toT* methods read values into java.util maps.
 */
package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;

/**
 * Stores key-value maps as objects of the http://telnerio.org/map ontology.<br>
 * Every t-key and o-key is backed by a property and a subclass of the Map class
 * in that ontology; a map object holding the key is an instance of that subclass.
 */
public class MapHelper {

    /**
     * Key properties and classes are named in this ontology as a prefix plus the key, e.g. key
     * color gives tprop-color and tcl-color, or oprop-color and ocl-color.
     */
    public static final String MAP_URI = "http://telnerio.org/map";
    public static final String MAP_CLASS = MAP_URI+"#Map";
    public static final String TPROP_PREFIX = "tprop-";
    public static final String OPROP_PREFIX = "oprop-";
    public static final String TCL_PREFIX = "tcl-";
    public static final String OCL_PREFIX = "ocl-";

    /**
     * Does nothing once the Map class exists. Otherwise it creates the ontology only if that is
     * missing, then the class, so an existing ontology without the class still gets the class.
     */
    public static void initIfNeed(BoxWorker worker){
        if (worker.entity(MAP_CLASS)!= Entity.ONTCLASS){
            BoxWriter bw = worker.write();
            if (worker.entity(MAP_URI)!= Entity.ONTOLOGY)
                bw.newOntology(MAP_URI);
            bw.newClass(MAP_CLASS);
        }
    }

    /**
     * Runs initIfNeed first because worker.id(MAP_URI) is needed to mint a fresh object name in
     * the map ontology; returns the new object's id.
     */
    public static int create(BoxWorker worker){
        initIfNeed(worker);
        BoxWriter writer = worker.write();
        return writer.newObject(writer.newName(worker.id(MAP_URI)));
    }

    /**
     * Unlike the other create, this does not call initIfNeed and names the object in the given
     * ontology.
     */
    public static int create(BoxWorker worker, int ontology){
        final BoxWriter writer = worker.write();
        final String n = writer.newName(ontology);
        return writer.newObject(n);
    }

    public static int makeMap(BoxWorker worker, int object){
        return object;
    }

    public static void removeKey(BoxWorker worker, int map, String key){
        final BoxWriter writer = worker.write();
        final String propPrefix, clPrefix;
        // The key kind chooses the prefix pair that names its property and class; a key this map
        // does not hold throws IllegalArgumentException.
        if (MapHelper.isTkey(worker, map, key)){
            propPrefix = TPROP_PREFIX;
            clPrefix = TCL_PREFIX;
        } else if (MapHelper.isOkey(worker, map, key)) {
            propPrefix = OPROP_PREFIX;
            clPrefix = OCL_PREFIX;
        } else {
            throw new IllegalArgumentException(key+" is not key for the "+worker.name(map)+" object");
        }

        final int prop = worker.resolve(worker.name(worker.id(MAP_URI), propPrefix + key));
        final int cl = worker.resolve(worker.name(worker.id(MAP_URI), clPrefix + key));
        // The class is dropped from this map before its remaining instances are counted, so the
        // count excludes this map.
        writer.removeValues(map, prop);
        writer.removeObjectClass(map, cl);
        // The property and class are shared by every map holding the key, so they are deleted only
        // when no object still carries the class.
        if (worker.objects(cl).length==0){
            writer.delete(prop);
            writer.delete(cl);
        }
    }

    /**
     * Gives false when the Map class was never created (id is null), without writing anything.
     */
    public static boolean isMap(BoxWorker worker, int object){
        Integer cl = worker.id(MAP_CLASS);
        return cl!=null && RHelper.contains(worker.classes(object), cl);
    }

    /**
     * Turns a property id back into a key name. Only properties in the map ontology whose kind
     * matches their prefix qualify, e.g. a t-property with local name tprop-color yields color. An
     * o-property named tprop-x, or any property from another ontology, gives null.
     */
    public static String name(BoxWorker worker, int prop){
        String name = worker.name(prop);
        String localName = worker.local(prop);
        Entity entity = worker.entity(name);
        if (worker.name(worker.ontology(prop)).equals(MAP_URI)){
            if (entity==Entity.TPROPERTY && localName.startsWith(TPROP_PREFIX)){
                return localName.substring(TPROP_PREFIX.length());
            }
            if (entity==Entity.OPROPERTY && localName.startsWith(OPROP_PREFIX)){
                return localName.substring(OPROP_PREFIX.length());
            }
        }
        return null;
    }

    /**
     * Builds the class name directly as MAP_URI#tcl-key; a class that does not exist means false,
     * not an error.
     */
    public static boolean isTkey(BoxWorker worker, int map, String key){
        int[] classes = worker.classes(map);
        Integer tcl = worker.id(MAP_URI+"#"+TCL_PREFIX+key);
        return tcl!=null && RHelper.contains(classes, tcl);
    }

    /**
     * Same test as isTkey, using the ocl- class.
     */
    public static boolean isOkey(BoxWorker worker, int map, String key){
        int[] classes = worker.classes(map);
        Integer ocl = worker.id(MAP_URI+"#"+OCL_PREFIX+key);
        return ocl!=null && RHelper.contains(classes, ocl);
    }

    /**
     * Non-maps give an empty array; properties for which name returns null, i.e. not map keys, are
     * skipped.
     */
    public static String[] getTKeys(BoxWorker worker, int map){
        if (!isMap(worker, map)) return new String[0];
        List<String> ret = new ArrayList<String>();
        for (int tprop : worker.tprops(map)) {
            String name = name(worker, tprop);
            if (name!=null) ret.add(name);
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * Same filtering as getTKeys, over the map's o-properties.
     */
    public static String[] getOKeys(BoxWorker worker, int map){
        if (!isMap(worker, map)) return new String[0];
        List<String> ret = new ArrayList<String>();
        for (int oprop : worker.oprops(map)) {
            String name = name(worker, oprop);
            if (name!=null) ret.add(name);
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * Returns the key's t-property, creating on first use a property, a class that subclasses Map,
     * and that class as the property's domain. A key already held as an o-key on this map throws
     * IllegalStateException. The map is tagged with the class only if it lacks it, so repeated
     * calls are harmless.
     */
    public static int tkey(BoxWorker worker, int map, String key){
        initIfNeed(worker);
        if (isOkey(worker, map, key)){
            throw new IllegalStateException("Key "+ key +" is defined already as o-key for the "+ worker.name(map)+ " object");
        }
        final BoxWriter writer = worker.write();
        final int tprop,tcl;
        String propfn = worker.name(worker.id(MAP_URI), TPROP_PREFIX + key);
        String clfn = worker.name(worker.id(MAP_URI), TCL_PREFIX + key);
        // Reuse happens only when the name exists as a t-property, and then the class is looked up
        // by name; any other entity under that name falls through to creation.
        if (worker.entity(propfn)==Entity.TPROPERTY){
            tprop = worker.id(propfn);
            tcl = worker.id(clfn);
        } else {
            tprop = writer.newTProperty(propfn);
            tcl = writer.newClass(clfn);
            writer.addSubclass(worker.resolve(MAP_CLASS), tcl);
            writer.setDomain(tprop, tcl);
        }
        if (!RHelper.contains(worker.classes(map), tcl)){
            writer.addObjectClass(map, tcl);
        }
        return tprop;
    }

    /**
     * Mirror of tkey for o-keys, rejecting a key this map already holds as a t-key.
     */
    public static int okey(BoxWorker worker, int map, String key){
        initIfNeed(worker);
        if (isTkey(worker, map, key)){
            throw new IllegalStateException("Key "+ key+" is defined already as t-key for the "+ worker.name(map)+ " object");
        }
        final BoxWriter writer = worker.write();
        final int oprop,ocl;
        String propfn = worker.name(worker.id(MAP_URI), OPROP_PREFIX + key);
        String clfn = worker.name(worker.id(MAP_URI), OCL_PREFIX + key);
        if (worker.entity(propfn)==Entity.OPROPERTY){
            oprop = worker.id(propfn);
            ocl = worker.id(clfn);
        } else {
            oprop = writer.newOProperty(propfn);
            ocl = writer.newClass(clfn);
            writer.addSubclass(worker.resolve(MAP_CLASS), ocl);
            writer.setDomain(oprop, ocl);
        }
        if (!RHelper.contains(worker.classes(map), ocl)){
            writer.addObjectClass(map, ocl);
        }
        return oprop;
    }

    /**
     * tkey is called only to get each key's property id, but it also tags the map with the key
     * class if that tag is missing. Keys whose stringValue is null are left out.
     */
    public static Map<String,String> toTMap(BoxWorker worker, int map){
        Map<String, String> ret = new HashMap<String, String>();
        for (String name : getTKeys(worker, map)) {
            int prop = tkey(worker, map, name);
            String value = RHelper.stringValue(worker, map, prop);
            if (value!=null){
                ret.put(name, value);
            }
        }
        return ret;
    }

    /**
     * Keeps all strings of each key as a list; keys with no strings are omitted.
     */
    public static Map<String,List<String>> toTMaps(BoxWorker worker, int map){
        Map<String, List<String>> ret = new HashMap<String, List<String>>();
        for (String name : getTKeys(worker, map)) {
            int prop = tkey(worker, map, name);
            String[] values = worker.strings(map, prop);
            if (values.length!=0){
                ret.put(name, Arrays.asList(values));
            }
        }
        return ret;
    }

    /**
     * Same contents as toTMaps, with the lists typed as Object.
     */
    public static Map<String,Object> toTMaps2(BoxWorker worker, int map){
        Map<String, Object> ret = new HashMap<String, Object>();
        for (String name : getTKeys(worker, map)) {
            int prop = tkey(worker, map, name);
            String[] values = worker.strings(map, prop);
            if (values.length!=0){
                ret.put(name, Arrays.asList(values));
            }
        }
        return ret;
    }

}
