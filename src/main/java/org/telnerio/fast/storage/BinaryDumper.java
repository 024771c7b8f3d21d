/*
 * Saves the storage's ontology model to a tagged binary file and loads it back into the same
 * storage. Saving first writes every name and gives each old id a dense new id, which is its
 * position in the name list. It then writes the structural maps, the typed value maps and the
 * annotations, with every id rewritten through that new-id map, and closes with an end tag. Each
 * section starts with a four-character ASCII tag and a count. Loading reads tags in a loop until
 * the end tag and hands each one to its own block or to a tag-to-map lookup, merging into whatever
 * the storage already holds.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.BooleanList;
import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntByteMap;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.LongList;
import com.teacode.collection.primitive.process.BooleanProcessor;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.collection.primitive.process.LongProcessor;
import com.teacode.file.buffer.ReadBuffer;
import com.teacode.file.buffer.WriteBuffer;
import com.teacode.util.StringCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.AnnoNameVerifier;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

/**
 * Save ontology model to compact binary file, and load lately
 *
 */
public class BinaryDumper {
    private static final Logger logger = Logger.getLogger(BinaryDumper.class.getName());

    /**
     * Every tag is exactly four ASCII characters, because load reads four characters per tag. A
     * tag of any other length would throw the reader off the section that follows.
     */
    private static final String ONTO_TAG = "Onto";
    private static final String TYPE_TAG = "Type";

    private static final String CLASS_TAG = "Clas";
    private static final String SUBCLASS_TAG = "SubC";

    private static final String OPROPERTY_TAG = "OPrp";
    private static final String ODOMAIN_TAG = "ODmn";
    private static final String ORANGE_TAG = "ORng";
    private static final String TPROPERTY_TAG = "TPrp";
    private static final String TDOMAIN_TAG = "TDmn";
    private static final String TRANGE_TAG = "TRng";

    private static final String OBJECT_TAG = "Obje";
    private static final String OBJECT_CLASS_TAG = "OCla";
    private static final String OVALUE_TAG = "OVlu";
    private static final String TSTRINGS_TAG = "TStr";
    private static final String TINTEGER_TAG = "TInt";
    private static final String TLONG_TAG = "TLon";
    private static final String TBOOLEAN_TAG = "TBol";

    private static final String NAME_TAG = "Name";
    private static final String ANNOTATION_TAG = "Anno";
    /**
     * The trailing space pads the end marker to the four characters that load reads per tag.
     */
    private static final String END_TAG = "End ";

    /**
     * The storage is the source of every section when dumping and the target of every section when
     * loading.
     */
    private final Storage storage;

    /**
     * Booleans are stored as one byte each. On load, only a byte equal to TRUE gives true, and any
     * other byte gives false.
     */
    private static final byte TRUE = 1;
    private static final byte FALSE = 0;

    public BinaryDumper(Storage storage) {
        this.storage = storage;
    }

//------------------------------------------------------------------------------------------------------------------
// Saving binary format
//------------------------------------------------------------------------------------------------------------------

    private static void putMap(final WriteBuffer buf, final String sign, final IntIntMap newId, final BMapOneIntInt maps) throws IOException {
        // Layout is the tag, then the key count, then two ints per key: the key's new id and the
        // value's new id. When a key has no value, a null int marker takes the place of the second
        // int. Every entry therefore has a fixed width that getMap reads as a pair.
        buf.putRAWASCII(sign);
        int[] ids = maps.directKeySet();
        buf.putInt(ids.length);
        for (int oldId : ids) {
            buf.putInt(newId.get(oldId));
            Integer vId = maps.getDirect(oldId);
            if (vId != null)
                buf.putInt(newId.get(vId));
            else
                buf.putNullInt();
        }
    }

    /**
     * Reads the pairs written by the one-to-one putMap. When an entity is given, each key read is
     * also recorded in the types map with that entity's ordinal. For example, a Clas section with
     * three entries marks all three keys as ONTCLASS.
     */
    private static void getMap(ReadBuffer buf, BMapOneIntInt maps, IntByteMap types, Entity entity) throws IOException {
        int len = buf.getInt();
        if (entity == null) {
            // Java evaluates arguments left to right, so the first int read becomes the key and
            // the second becomes the value.
            for (int t = 0; t < len; t++)
                maps.put(buf.getInt(), buf.getInt());
        }
        else {
            byte typeByte = (byte) entity.ordinal();
            for (int t = 0; t < len; t++) {
                int id = buf.getInt();
                maps.put(id, buf.getInt());
                types.put(id, typeByte);
            }
        }
    }

    /**
     * Layout is the tag, the key count, then for each key its new id, its value count and each
     * value's new id. For example, key 7 with values [3, 9] and newId {7→0, 3→1, 9→2} writes 0, 2,
     * 1, 2.
     */
    private static void putMap(final WriteBuffer buf, final String sign, final IntIntMap newId, final BMapIntInt maps) throws IOException {
        buf.putRAWASCII(sign);
        int[] ids = maps.keys();
        buf.putInt(ids.length);

        // A single processor instance is shared by all keys. It passes each value through newId,
        // because these values are entity ids and must be rewritten just like the keys.
        IntProcessor putAll = new IntProcessor() {
            @Override public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        };

        for (int oldId : ids) {
            buf.putInt(newId.get(oldId));
            IntList values = maps.getDirect(oldId);
            buf.putInt(values.size());

            values.forEach(putAll);
        }
    }

    /**
     * Reads the nested counts written by the one-to-many putMap. Values are appended with add, so
     * entries already present in the map are kept and the new ones are merged in.
     */
    private static void getMap(ReadBuffer buf, BMapIntInt maps) throws IOException {
        int len = buf.getInt();
        for (int t = 0; t < len; t++) {
            int id = buf.getInt();
            int len2 = buf.getInt();
            for (int t2 = 0; t2 < len2; t2++)
                maps.add(id, buf.getInt());
        }
    }

    /**
     * Writes the ontology id set and then the structural maps. Which putMap overload runs depends
     * on each field's static type. Load expects SubC and OCla as one-to-many sections and all the
     * others as one-to-one.
     */
    private void dumpPart1(WriteBuffer buf, final IntIntMap newId) throws IOException {
        IntSet ids = storage.ontologies;
        buf.putRAWASCII(ONTO_TAG);
        // The ontology section is a count followed by bare new ids. On load, each of these ids is
        // also marked as an ONTOLOGY in idType.
        buf.putInt(ids.size());

        ids.forEach(new IntProcessor() {
            @Override public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        });

        putMap(buf, TYPE_TAG, newId, storage.types);

        putMap(buf, CLASS_TAG, newId, storage.classes);
        putMap(buf, SUBCLASS_TAG, newId, storage.subclasses);

        putMap(buf, OPROPERTY_TAG, newId, storage.oProperties);
        putMap(buf, ODOMAIN_TAG, newId, storage.opropDomain);
        putMap(buf, ORANGE_TAG, newId, storage.opropRange);

        putMap(buf, TPROPERTY_TAG, newId, storage.tProperties);
        putMap(buf, TDOMAIN_TAG, newId, storage.tpropDomain);
        putMap(buf, TRANGE_TAG, newId, storage.tpropRange);

        // The Obje section carries no entity type on load, so only the objects map is filled from
        // it and idType is left unchanged.
        putMap(buf, OBJECT_TAG, newId, storage.objects);
        putMap(buf, OBJECT_CLASS_TAG, newId, storage.objectClasses);
    }

    /**
     * All five value sections share one layout: tag, property count, and per property its new id
     * and object count. Then each object gives its new id, its value count and its values. Only
     * object-valued entries rewrite their values through newId. Literal values are written
     * unchanged.
     */
    private void dumpPart2(WriteBuffer buf, final IntIntMap newId) throws IOException {
        buf.putRAWASCII(OVALUE_TAG);
        IntObjectMap<BMapIntIntLazy> ovals = storage.ovalues;
        buf.putInt(ovals.size());

        final IntProcessor putAll = new IntProcessor() {
            @Override public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        };

        // Object-property values are entity ids, so putAll maps each one through newId.
        ovals.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override public boolean process(int id, BMapIntIntLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    IntList vals = values.getDirect(objId);
                    buf.putInt(vals.size());

                    vals.forEach(putAll);
                }

                return true;
            }
        });

        // Strings are written as they are. On load, a property that storage reports as a date
        // property has its strings parsed into longs instead of being kept as strings.
        buf.putRAWASCII(TSTRINGS_TAG);
        IntObjectMap<BMapIntStringLazy> tvals = storage.tstrings;
        buf.putInt(tvals.size());
        tvals.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            @Override public boolean process(int id, BMapIntStringLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    List<String> vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    for (String val : vals)
                        buf.putString(val);
                }
                return true;
            }
        });

        buf.putRAWASCII(TINTEGER_TAG);
        final IntObjectMap<BMapIntIntLazy> tintVals = storage.tintegers;
        buf.putInt(tintVals.size());

        // Unlike putAll, this processor writes the int as it is. Integer literals are data, not
        // entity ids, and must not be renumbered.
        final IntProcessor saveAsInt = new IntProcessor() {
            @Override public boolean process(int i) {
                buf.putInt(i);
                return true;
            }
        };

        tintVals.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override public boolean process(int id, BMapIntIntLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));

                    IntList vals = values.getDirect(objId);
                    buf.putInt(vals.size());

                    vals.forEach(saveAsInt);
                }

                return true;
            }
        });

        buf.putRAWASCII(TLONG_TAG);
        final IntObjectMap<BMapIntLongLazy> tlongVals = storage.tlongs;
        buf.putInt(tlongVals.size());

        // Each long takes eight bytes, and load reads it back with getLong in the same order.
        final LongProcessor saveAsLong = new LongProcessor() {
            @Override public boolean process(long i) {
                buf.putLong(i);
                return true;
            }
        };

        tlongVals.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>() {
            @Override public boolean process(int id, BMapIntLongLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));

                    LongList vals = values.getDirect(objId);
                    buf.putInt(vals.size());

                    vals.forEach(saveAsLong);
                }

                return true;
            }
        });

        buf.putRAWASCII(TBOOLEAN_TAG);
        final IntObjectMap<BMapIntBooleanLazy> tboolVals = storage.tbooleans;
        buf.putInt(tboolVals.size());

        // Each boolean becomes a single TRUE or FALSE byte.
        final BooleanProcessor saveAsBoolean = new BooleanProcessor() {
            @Override public boolean process(boolean i) {
                buf.putByte(i ? TRUE : FALSE);
                return true;
            }
        };

        tboolVals.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>() {
            @Override public boolean process(int id, BMapIntBooleanLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));

                    BooleanList vals = values.getDirect(objId);
                    buf.putInt(vals.size());

                    vals.forEach(saveAsBoolean);
                }

                return true;
            }
        });

        // The annotation section comes after the Type, Clas, OPrp and TPrp sections. So when
        // loading, those sections have already recorded entity types in idType before the
        // annotation block calls getType.
        buf.putRAWASCII(ANNOTATION_TAG);
        IntObjectMap<Map<String, String>> annos = storage.annotations;
        buf.putInt(annos.size());
        annos.forEachEntry(new IntObjectProcessor<Map<String, String>>() {
            @Override public boolean process(int key, Map<String, String> map) {
                buf.putInt(newId.get(key));
                Set<String> names = map.keySet();
                // The keySet size equals the number of entries written below, so the count matches
                // the name/value pairs that load reads.
                buf.putInt(names.size());
                for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                    buf.putString(stringStringEntry.getKey());
                    buf.putString(stringStringEntry.getValue());
                }
                return true;
            }
        });
    }

    /**
     * Save ontology model to compact binary file
     * @param file target file
     */
    public void dumpBinary(File file) throws IOException {
        // Timing covers the whole dump, including the file open and close. It is logged in
        // milliseconds at the end.
        long t1 = System.nanoTime();

        final IdSupport ids = storage.ids;
        // newId is filled only while the Name section is written, so it must be complete before
        // dumpPart1 and dumpPart2 translate ids through it. The 1000 is only an initial capacity.
        final IntIntMap newId = CCreator.newIntIntMap(1000);

        FileOutputStream out = new FileOutputStream(file);
        try {
            final FileChannel ch = out.getChannel();
            try {
                WriteBuffer buf = new WriteBuffer(ch);

                buf.putRAWASCII(NAME_TAG);
                buf.putInt(ids.size());
                // New ids are positions 0..n-1 in the order forEachIdName visits the names. For
                // example, old ids 5, 12 and 40 become 0, 1 and 2. Load registers each name under
                // its position, so ids after a round trip equal these new ids.
                ids.forEachIdName(new IntObjectProcessor<String>() {
                    int idCounter = 0;
                    @Override public boolean process(int i, String s) {
                        newId.put(i, idCounter);
                        buf.putString(s);
                        idCounter++;
                        return true;
                    }
                });

                // The part order matches what load needs. Names come first so ontology names can
                // be resolved, and annotations come last.
                dumpPart1(buf, newId);
                dumpPart2(buf, newId);

                buf.putRAWASCII(END_TAG);
                // Without this flush, bytes still held by the buffer would be lost when the
                // channel is closed below.
                buf.flush();
            }
            finally {
                // The channel is closed before its stream. Each close sits in its own finally
                // block, so both run even if writing fails.
                ch.close();
            }
        }
        finally {
            out.close();
        }

        long t2 = System.nanoTime();
        // Nanoseconds are turned into milliseconds by two divisions by 1000.
        logger.info("Saving " + file + ": " + ((t2 - t1) / 1000 / 1000) + " ms");
    }

    //------------------------------------------------------------------------------------------------------------------
    // Loading binary format
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Load ontology model from compact binary file
     * @param file source file
     */
    public void loadBinary(File file) throws IOException, InterruptedException {
        // Opens the file, reads every section through load, and closes the channel and then the
        // stream in nested finally blocks. The elapsed time is logged in milliseconds.
        long t1 = System.nanoTime();

        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            try {
                ReadBuffer buf = new ReadBuffer(ch);
                try {
                    load(file, buf);
                }
                catch (Throwable e) {
                    throw e;
                }

            }
            finally {
                ch.close();
            }
        }
        finally {
            in.close();
        }

        long t2 = System.nanoTime();
        logger.info("Loading " + file + ": " + ((t2 - t1) / 1000 / 1000) + " ms");
    }

    /**
     * Sections are handled by tag, not by position. So the order in the file matters only where
     * one block relies on data from another, as the ontology block does on names. A tag that no
     * block and no lookup table knows aborts the load.
     */
    private void load(File file, ReadBuffer buf) throws IOException {
        // One-to-one targets by tag. mapOnesType adds an entity for the tags whose keys must also
        // be typed, so Obje and the domain and range tags fill their map only.
        HashMap<String, BMapOneIntInt> mapOnes = new HashMap<String, BMapOneIntInt>();
        // tags whose keys also get their entity type recorded
        HashMap<String, Entity> mapOnesType = new HashMap<String, Entity>();

        // One-to-many targets by tag, read with the nested-count getMap.
        HashMap<String, BMapIntInt> maps = new HashMap<String, BMapIntInt>();

        mapOnes.put(TYPE_TAG, storage.types);
        mapOnesType.put(TYPE_TAG, Entity.TYPE);
        mapOnes.put(CLASS_TAG, storage.classes);
        mapOnesType.put(CLASS_TAG, Entity.ONTCLASS);
        mapOnes.put(OBJECT_TAG, storage.objects);
        mapOnes.put(OPROPERTY_TAG, storage.oProperties);
        mapOnesType.put(OPROPERTY_TAG, Entity.OPROPERTY);
        mapOnes.put(TPROPERTY_TAG, storage.tProperties);
        mapOnesType.put(TPROPERTY_TAG, Entity.TPROPERTY);

        maps.put(SUBCLASS_TAG, storage.subclasses);
        mapOnes.put(ODOMAIN_TAG, storage.opropDomain);
        mapOnes.put(ORANGE_TAG, storage.opropRange);
        mapOnes.put(TDOMAIN_TAG, storage.tpropDomain);
        mapOnes.put(TRANGE_TAG, storage.tpropRange);
        maps.put(OBJECT_CLASS_TAG, storage.objectClasses);

        // A single compressor instance is shared across the whole load. Plain string values,
        // annotation names and annotation values all pass through it.
        StringCompressor strcomp = new StringCompressor();

        for (;;) {
            // Always reads exactly four characters, matching the fixed tag width used when saving.
            String tag = buf.getRAWASCII(4);
            if (tag.equals(END_TAG))
                break;

            if (tag.equals(NAME_TAG)) {
                int len = buf.getInt();
                IdSupport ids = storage.ids;
                // Each name is registered under its position t, which rebuilds the dense ids that
                // dumpBinary assigned. refreshCounter is called once, after all names are in.
                for (int t = 0; t < len; t++) {
                    String name = buf.getString();
                    // dumps containing schema type names are rejected
                    if (name.startsWith("http://www.w3.org/2001/XMLSchema"))
                        throw new IllegalStateException("Unsupported dump format (schema types are not allowed: "
                                + name + ")");
                    ids.addName(t, name);
                }
                storage.refreshCounter();
            }
            else if (tag.equals(ONTO_TAG)) {
                // Needs the Name section to have been read already, because each ontology id is
                // resolved to its name right after it is added.
                int len = buf.getInt();
                IntSet onts = storage.ontologies;
                IntByteMap idType = storage.idType;
                for (int t = 0; t < len; t++) {
                    Integer ontId = buf.getInt();
                    onts.add(ontId);
                    idType.put(ontId, (byte) Entity.ONTOLOGY.ordinal());
                    String uri = storage.name(ontId);
                    // For this one ontology, a fresh annotation map holding only the required
                    // marker at DIRECT level is stored under its id. A later Anno section for the
                    // same id adds into this map, because existing maps are reused there.
                    if ("http://xml.telnerio.org/".equals(uri)) {
                        logger.info("Marking " + uri + " as required");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("http://telnerio.org/#required", RequireLevel.DIRECT.name());
                        storage.annotations.put(ontId, map);
                    }
                }
            }
            else if (tag.equals(OVALUE_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntIntLazy> ovals = storage.ovalues;
                for (int t = 0; t < len; t++) {
                    Integer propId = buf.getInt();
                    // If a map for the property already exists, it is reused, so values from this
                    // file are merged into it. Otherwise a new lazy map is created and registered
                    // under the property id.
                    BMapIntIntLazy values = ovals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntIntLazy();
                        ovals.put(propId, values);
                    }
                    for (int t2 = 0; t2 < len2; t2++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int t3 = 0; t3 < len3; t3++)
                            values.add(objId, buf.getInt());
                    }
                }
            }
            else if (tag.equals(TSTRINGS_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntStringLazy> tvals = storage.tstrings;
                IntObjectMap<BMapIntLongLazy> tlongs = storage.tlongs;
                for (int t = 0; t < len; t++) {
                    int propId = buf.getInt();
                    // For date properties, each stored string goes through DateHelper.parse and
                    // getTime, and the resulting long is added to tlongs rather than tstrings. So
                    // these values end up alongside any TLon values of that property.
                    if (storage.isDateTProp(propId)) {
                        BMapIntLongLazy values = tlongs.get(propId);
                        int len2 = buf.getInt();
                        if (values == null) {
                            values = new BMapIntLongLazy();
                            tlongs.put(propId, values);
                        }
                        for (int t2 = 0; t2 < len2; t2++) {
                            Integer objId = buf.getInt();
                            int len3 = buf.getInt();
                            for (int t3 = 0; t3 < len3; t3++)
                                values.add(objId, DateHelper.parse(buf.getString()).getTime());
                        }
                    }
                    else {
                        BMapIntStringLazy values = tvals.get(propId);
                        int len2 = buf.getInt();
                        if (values == null) {
                            values = new BMapIntStringLazy();
                            tvals.put(propId, values);
                        }
                        for (int t2 = 0; t2 < len2; t2++) {
                            Integer objId = buf.getInt();
                            int len3 = buf.getInt();
                            for (int t3 = 0; t3 < len3; t3++)
                                values.add(objId, strcomp.string(buf.getString()));
                        }
                    }
                }
            }
            else if (tag.equals(TINTEGER_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntIntLazy> tvals = storage.tintegers;
                for (int t = 0; t < len; t++) {
                    int propId = buf.getInt();
                    BMapIntIntLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntIntLazy();
                        tvals.put(propId, values);
                    }
                    for (int t2 = 0; t2 < len2; t2++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int t3 = 0; t3 < len3; t3++)
                            values.add(objId, buf.getInt());
                    }
                }
            }
            else if (tag.equals(TLONG_TAG)) {
                // Mirrors the integer block, but reads eight-byte values with getLong.
                int len = buf.getInt();
                IntObjectMap<BMapIntLongLazy> tvals = storage.tlongs;
                for (int t = 0; t < len; t++) {
                    int propId = buf.getInt();
                    BMapIntLongLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntLongLazy();
                        tvals.put(propId, values);
                    }
                    for (int t2 = 0; t2 < len2; t2++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int t3 = 0; t3 < len3; t3++)
                            values.add(objId, buf.getLong());
                    }
                }
            }
            else if (tag.equals(TBOOLEAN_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntBooleanLazy> tvals = storage.tbooleans;
                for (int t = 0; t < len; t++) {
                    int propId = buf.getInt();
                    BMapIntBooleanLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntBooleanLazy();
                        tvals.put(propId, values);
                    }
                    for (int t2 = 0; t2 < len2; t2++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        // A byte equal to TRUE gives true. Every other byte value gives false.
                        for (int t3 = 0; t3 < len3; t3++)
                            values.add(objId, (buf.getByte() == TRUE));
                    }
                }
            }
            else if (tag.equals(ANNOTATION_TAG)) {
                int len = buf.getInt();
                IntObjectMap<Map<String, String>> annos = storage.annotations;
                for (int t = 0; t < len; t++) {
                    Integer entId = buf.getInt();
                    // The entity type decides whether a maxcard annotation also fills propMaxCard.
                    // Only object and datatype properties do.
                    Entity entity = storage.getType(entId);
                    boolean prop = entity == Entity.TPROPERTY || entity == Entity.OPROPERTY;
                    Map<String, String> values = annos.get(entId);
                    if (values == null) {
                        values = new HashMap<String, String>();
                        annos.put(entId, values);
                    }
                    int len2 = buf.getInt();
                    for (int t2 = 0; t2 < len2; t2++) {
                        // Names are passed through AnnoNameVerifier.getNewName before they are
                        // stored, while values are kept as read. A later duplicate name for the
                        // same entity overwrites the earlier value.
                        String name = strcomp.string(AnnoNameVerifier.getNewName(buf.getString()));
                        String value = strcomp.string(buf.getString());
                        values.put(name, value);
                        // The maxcard value is parsed with Integer.parseInt. A non-numeric value
                        // throws NumberFormatException and stops the load.
                        if (prop && name.equals("http://telnerio.org/#maxcard"))
                            storage.propMaxCard.put(entId, Integer.parseInt(value));
                    }
                }
            }
            else {
                // Fallback for the structural tags. The one-to-one table is checked first, then
                // the one-to-many table. A tag found in neither raises a RuntimeException that
                // names the tag.
                BMapOneIntInt m = mapOnes.get(tag);
                BMapIntInt m2 = maps.get(tag);

                if (m != null)
                    getMap(buf, m, storage.idType, mapOnesType.get(tag));
                else if (m2 == null)
                    throw new RuntimeException("Unsupported/unknown tag (" + tag + ')');
                else
                    getMap(buf, m2);
            }

        }
    }

}
