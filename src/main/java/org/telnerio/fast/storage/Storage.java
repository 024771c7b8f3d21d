/*
 * Holds the in-memory data of loaded ontologies, keyed by integer ids that the IdSupport maps to
 * and from full names. Per-kind maps record which ontology owns each type, class, property and
 * object, plus property domains, ranges and value stores. The verify* methods check names and
 * kinds before other code changes these maps, and throw IllegalNameException,
 * AlreadyExistsException or NotFoundException. The t-property predicates compare the name of a
 * property's range type against fixed URIs to pick a value store. The getDMap/findDMap pair stores
 * short values inline in a prefixed key and longer ones in the DMap.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntByteMap;
import com.teacode.collection.primitive.IntCollection;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;
import com.teacode.util.StringCompressor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import org.telnerio.box.Entity;
import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.fast.dmap.DMap;
import org.telnerio.fast.id.IdSimpleSupport;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.Memory;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

/**
 * Data storage for ontologies.
 */
public class Storage {
    /**
     * Declared for logging but not used by the methods in this class.
     */
    private static Logger logger = Logger.getLogger(Storage.class.getName());

    /**
     * Name-to-id dictionary behind id(), name(), createName(), changeName() and
     * deleteNameAndAnno(); every other map here stores these ids.
     */
    public IdSupport ids = new IdSimpleSupport();

    /**
     * Stores entity types for ids.
     * Onto-objects are not stored here
     */
    public IntByteMap idType = CCreator.newIntByteMap(10000);

    /**
     * Ids of known ontologies; verifyExcistentOntology requires membership here, not just that the
     * name has an id.
     */
    public IntSet ontologies = CCreator.newIntSet(100);

    /**
     * Key is type, value is ontology
     */
    public final BMapOneIntInt types = new BMapOneIntInt();

    /**
     * Key is class, value is ontology
     */
    public final BMapOneIntInt classes = new BMapOneIntInt();

    /**
     * Class hierarchy data that Hierarchy reads; its direction is set by how it is filled.
     */
    public final BMapIntInt subclasses = new BMapIntInt();

    /**
     * Key is O-property, value is ontology
     */
    public final BMapOneIntInt oProperties = new BMapOneIntInt();

    /**
     * Key is O-property, value is domain class
     */
    public final BMapOneIntInt opropDomain = new BMapOneIntInt();

    /**
     * Key is O-property, value is range class
     */
    public final BMapOneIntInt opropRange = new BMapOneIntInt();

    /**
     * Key is T-property, value is ontology
     */
    public final BMapOneIntInt tProperties = new BMapOneIntInt();

    /**
     * Key is T-property, value is domain class
     */
    public final BMapOneIntInt tpropDomain = new BMapOneIntInt();

    /**
     * Key is T-property, value is range type; every is*TProp predicate and getValueMap read this
     * to pick how a property's values are stored.
     */
    public final BMapOneIntInt tpropRange = new BMapOneIntInt();

    /**
     * Read for the max-cardinality rule keyed by property id, sized for about 100 entries at
     * start.
     */
    public final IntIntMap propMaxCard = CCreator.newIntIntMap(100);

    /**
     * Key is object, value is ontology; getType also uses its key set to recognise objects, since
     * objects have no idType entry.
     */
    public BMapOneIntInt objects = new BMapOneIntInt(100000);

    public BMapIntInt objectClasses = new BMapIntInt(100000);

    /**
     * One value map per property id; the t* maps below are keyed by t-property id and checked
     * against tpropRange by the Verifier.
     */
    public IntObjectMap<BMapIntIntLazy> ovalues = CCreator.newIntObjectMap(100);

    public IntObjectMap<BMapIntStringLazy> tstrings = CCreator.newIntObjectMap(100);

    public IntObjectMap<BMapIntIntLazy> tintegers = CCreator.newIntObjectMap(100);

    public IntObjectMap<BMapIntLongLazy> tlongs = CCreator.newIntObjectMap(100);

    public IntObjectMap<BMapIntBooleanLazy> tbooleans = CCreator.newIntObjectMap(100);

    /**
     * Annotations per entity id, keyed by annotation name; deleteNameAndAnno drops an entity's
     * entry together with its name.
     */
    public final IntObjectMap<Map<String, String>> annotations = CCreator.newIntObjectMap(100);

    /**
     * Shared cache of transitive class relations; it is accessed only through the synchronized
     * methods below.
     */
    private final Hierarchy hierarchy = new Hierarchy(this);

    public final DMap dmap;

    /**
     * Longest value that findDMap keeps inline in a key instead of in the DMap; stays 0 when there
     * is no DMap.
     */
    public int maxDMapValueAsKey = 0;

    /**
     * First character that marks a key holding its value inline; getDMap strips it and findDMap
     * adds it.
     */
    public char dMapKeyPrefix = '?';

    public final boolean useCard;

    /**
     * The DMap may be null; the DMap-typed predicates then report false and the inline-key
     * settings keep their defaults. Example: a DMap with minimum key size 8 gives an inline limit
     * of 7 characters.
     */
    public Storage(DMap dmap, boolean useCard) {
        this.dmap = dmap;
        if (dmap != null) {
            maxDMapValueAsKey = dmap.getMinKeySize() - 1;
            dMapKeyPrefix = dmap.getReservedKeyPrefix();
        }
        this.useCard = useCard;
    }

    /**
     * Diagnostic that nulls the large maps one by one, reading used memory after each step to
     * estimate what each map held. It prints the sizes in MB and then ends the JVM with status 2,
     * so nothing can run after it. Memory is read twice per step and only the second reading is
     * kept.
     */
    public final void freeMemory() {
        Memory.getUsedMemory();
        long m1 = Memory.getUsedMemory();
        ids = null;
        Memory.getUsedMemory();
        long m3 = Memory.getUsedMemory();
        idType = null;
        Memory.getUsedMemory();
        long m4 = Memory.getUsedMemory();
        objects = null;
        Memory.getUsedMemory();
        long m5 = Memory.getUsedMemory();
        objectClasses = null;
        Memory.getUsedMemory();
        long m6 = Memory.getUsedMemory();
        ovalues = null;
        Memory.getUsedMemory();
        long m7 = Memory.getUsedMemory();
        tstrings = null;
        Memory.getUsedMemory();
        long m8 = Memory.getUsedMemory();
        tintegers = null;
        Memory.getUsedMemory();
        long m9 = Memory.getUsedMemory();
        System.out.println("before " + m1 / 1024 / 1024 + "MB");
        System.out.println("ids " + (m3 - m1) / 1024 / 1024 + "MB");
        System.out.println("idType " + (m4 - m3) / 1024 / 1024 + "MB");
        System.out.println("objects " + (m5 - m4) / 1024 / 1024 + "MB");
        System.out.println("objectsClasses " + (m6 - m5) / 1024 / 1024 + "MB");
        System.out.println("ovalues " + (m7 - m6) / 1024 / 1024 + "MB");
        System.out.println("tstrings " + (m8 - m7) / 1024 / 1024 + "MB");
        System.out.println("tintegers " + (m9 - m8) / 1024 / 1024 + "MB");
        System.out.println("after " + m9 / 1024 / 1024 + "MB");
        System.exit(2);
    }

    public final void refreshCounter() {
        ids.refreshCounter();
    }

    /**
     * Lock and drop cache
     */
    synchronized public final void dropStructureCache() {
        hierarchy.reset();
    }

    synchronized public final IntSet getAllSubclasses(Integer classId) {
        return hierarchy.getAllSubclasses(classId);
    }

    synchronized public final IntSet getAllSuperclasses(Integer classId) {
        return hierarchy.getAllSuperclassed(classId);
    }

    synchronized public final IntSet getAllSuperclasses(IntList classIds) {
        return hierarchy.getAllSuperclasses(classIds);
    }

    /**
     * Object ids get no idType entry, so getType recognises them through the objects map instead.
     * Every other kind is stored as its enum ordinal in one byte.
     */
    public final int createName(String name, Entity type) {
        int id = ids.createName(name);
        if (type != Entity.ONTOBJECT)
            idType.put(id, (byte) type.ordinal());
        return id;
    }

    /**
     * Decodes the ordinal byte back into an Entity. With no byte, the id counts as an object only
     * if it is a key in objects; otherwise the result is null, meaning an unknown or typeless id.
     */
    public final Entity getType(int id) {
        Byte b = idType.get(id);
        if (b == null) {
            if (objects.containsDirectKey(id))
                return Entity.ONTOBJECT;
            else
                return null;
        } else
            return Entity.values()[b];
    }

    public final void changeName(String name, String newName) {
        ids.changeName(name, newName);
    }

    /**
     * The name's id also keys idType and annotations, so both entries are removed with it.
     */
    public final void deleteNameAndAnno(String name) {
        Integer id = ids.deleteName(name);
        idType.removeKey(id);
        annotations.removeKey(id);
    }

    /**
     * Resolves the ontology part of a full name to an id; the result is null if that ontology has
     * no id.
     */
    public final Integer ontology(String fullName) {
        return id(NameHelper.splitName(fullName).ontology());
    }

    private static void verifyURI(String uri) {
        if (uri.contains("#"))
            throw new IllegalNameException(uri);
    }

    /**
     * The name must split into ontology and local part, and that ontology must already be
     * registered.
     */
    final void verifyEntityName(String name) {
        SplittedName data = NameHelper.splitName(name);
        if (data == null)
            throw new IllegalNameException(name);
        verifyExcistentOntology(data.ontology());
    }

    /**
     * Weaker than verifyEntityName: the ontology part of an annotation name only has to be free of
     * '#', not registered.
     */
    public static void verifyAnnoName(String name) {
        SplittedName data = NameHelper.splitName(name);
        if (data == null)
            throw new IllegalNameException(name);
        verifyURI(data.ontology());
    }

    public final void verifyNewEntity(String name, String entityType) {
        verifyEntityName(name);
        if (id(name) != null)
            throw new AlreadyExistsException(entityType, name);
    }

    /**
     * Accepts any of the given kinds. Fails with the two-argument NotFoundException when the id
     * has no kind, and with the three-argument form, naming the actual kind, when the kind
     * differs.
     */
    private void verifyExistentEntity(String name, String type, Entity... types) {
        verifyEntityName(name);
        Integer id = id(name);
        if (id == null)
            throw new NotFoundException(type, name);
        Entity entity = getType(id);
        for (Entity t : types)
            if (t == entity)
                return;
        if (entity == null)
            throw new NotFoundException(type, name);
        else
            throw new NotFoundException(type, entity.toString(), name);
    }

    /**
     * Java picks this fixed-arity overload over the varargs one whenever a single Entity is
     * passed, as the typed verify methods below do.
     */
    private void verifyExistentEntity(String name, String type, Entity entity) {
        verifyEntityName(name);
        Integer id = id(name);
        if (id == null)
            throw new NotFoundException(type, name);
        Entity e = getType(id);
        if (e == entity)
            return;
        if (e == null)
            throw new NotFoundException(type, name);
        else
            throw new NotFoundException(type, e.toString(), name);
    }

    public final void verifyExistentEntity(String name) {
        verifyExistentEntity(name, "Entity", Entity.TYPE, Entity.ONTOBJECT, Entity.ONTCLASS, Entity.TPROPERTY,
                Entity.OPROPERTY);
    }

    public final void verifyExistentObject(String name) {
        verifyExistentEntity(name, "Object", Entity.ONTOBJECT);
    }

    public final void verifyExistentClass(String name) {
        verifyExistentEntity(name, "Class", Entity.ONTCLASS);
    }

    public final void verifyExistentType(String name) {
        verifyExistentEntity(name, "Type", Entity.TYPE);
    }

    public final void verifyExistentOProperty(String name) {
        verifyExistentEntity(name, "OProperty", Entity.OPROPERTY);
    }

    public final void verifyExistentTProperty(String name) {
        verifyExistentEntity(name, "TProperty", Entity.TPROPERTY);
    }

    /**
     * A new ontology URI must contain no '#' and must not already name any id, including
     * non-ontology ids.
     */
    public final void verifyNewOntology(String uri) {
        verifyURI(uri);
        if (id(uri) != null)
            throw new AlreadyExistsException("Ontology", uri);
    }

    public final void verifyExcistentOntology(String uri) {
        Integer ontId = id(uri);
        if ((ontId == null) || !ontologies.contains(ontId))
            throw new NotFoundException("ontology", uri);
    }

    public final Integer id(String name) {
        return ids.id(name);
    }

    public final String name(Integer id) {
        return ids.name(id);
    }

    /**
     * A key that starts with dMapKeyPrefix carries its value after the prefix, so the DMap is not
     * consulted; the key must be non-empty. A missing DMap value throws, naming the object (or
     * "unknown" when ontObjectId is null) and the t-property.
     */
    public final String getDMap(String key, Integer ontObjectId, Integer tPropertyId) {
        if (key.charAt(0) == dMapKeyPrefix)
            return key.substring(1);
        String v = dmap.get(key);
        if (v == null) {
            String name = "unknown";
            if (ontObjectId != null)
                name = name(ontObjectId);
            throw new IllegalStateException("Unknown dmap key \"" + key + "\" (object " + name + ", t-property " +
            name(tPropertyId) + ')');
        }
        return v;
    }

    /**
     * Reverse of getDMap. With an inline limit of 7, "abc" yields only the prefixed key holding
     * "abc", while longer values are looked up through dmap.find.
     */
    public final Collection<String> findDMap(String value) {
        if (value.length() <= maxDMapValueAsKey)
            return Collections.singletonList(dMapKeyPrefix + value);
        else
            return dmap.find(value);
    }

    /**
     * Runs every t-property string map through one shared StringCompressor; compression happens in
     * place inside each map.
     */
    public final void compressStrings() {
        final StringCompressor strcomp = new StringCompressor();
        final long compr;
        final long start = System.nanoTime();
        tstrings.forEachValue(new ObjectProcessor<BMapIntStringLazy>() {
            @Override
            public boolean process(BMapIntStringLazy map) {
                map.compressStrings(strcomp);
                return true;
            }
        });
        compr = System.nanoTime() - start;
    }

    /**
     * False whenever there is no DMap, even if the range is declared as dmapString;
     * isDeclaredDMapBinaryTProp below skips that DMap check.
     */
    public final boolean isDMapStringTProp(int tpropId) {
        if (dmap == null)
            return false;
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#dmapString");
    }

    public final boolean isDMapBinaryTProp(int tpropId) {
        if (dmap == null)
            return false;
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#dmapBinary");
    }

    public final boolean isDeclaredDMapBinaryTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#dmapBinary");
    }

    public final boolean isDMapTProp(int tpropId) {
        return isDMapStringTProp(tpropId) || isDMapBinaryTProp(tpropId);
    }

    public final boolean isIntTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#int");
    }

    public final boolean isLongTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#long");
    }

    public final boolean isDateTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#date");
    }

    public final boolean isBooleanTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#boolean");
    }

    public final boolean isDoubleTProp(int tpropId) {
        Integer type = tpropRange.getDirect(tpropId);
        return (type != null) && name(type).equals("http://telnerio.org/#double");
    }

    /**
     * Int goes to tintegers, long and date share tlongs, boolean goes to tbooleans. Every other
     * range, including double, the DMap types and a missing range, falls back to tstrings. The
     * result is null if no map exists yet for that property.
     */
    public BMapInt getValueMap(int tpropId) {
        if (isIntTProp(tpropId))
            return tintegers.get(tpropId);
        else if (isLongTProp(tpropId) || isDateTProp(tpropId))
            return tlongs.get(tpropId);
        else if (isBooleanTProp(tpropId))
            return tbooleans.get(tpropId);
        else
            return tstrings.get(tpropId);
    }

    /**
     * Reverse lookup on tpropRange gives all t-properties whose range is dmapString; the result is
     * a new empty set if that type name has no id.
     */
    public final IntSet getDMapStringTProps() {
        Integer id = id("http://telnerio.org/#dmapString");
        if (id == null)
            return CCreator.newIntSet(1);
        return tpropRange.getReverse(id);
    }

    public final IntSet getDMapBinaryTProps() {
        Integer id = id("http://telnerio.org/#dmapBinary");
        if (id == null)
            return CCreator.newIntSet(1);
        return tpropRange.getReverse(id);
    }

    /**
     * Shows only the first element the iteration visits; the processor returns false to stop after
     * it. Example: a set of 3 ids gives "<first name> and more (3 total)", and an empty one gives
     * "empty/none".
     */
    public final String names(IntCollection col) {
        if (col.isEmpty())
            return "empty/none";
        final int[] holder = new int[1];
        col.forEach(new IntProcessor() {
            @Override
            public boolean process(int i) {
                holder[0] = i;
                return false;
            }
        });
        String ret = name(holder[0]);
        int size = col.size();
        if (size > 1)
            ret += " and more (" + size + " total)";
        return ret;
    }
}
