/*
 * Checks a Storage for internal consistency and reports each problem through a severe log entry
 * rather than by throwing, so one run lists all problems found. verify runs the checks in a fixed
 * order: names unique, name-to-id-to-name round trips, each entity's name prefixed by its
 * ontology's name, that ontology registered, and each t-property's value store matching its
 * declared range.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.box.helper.NameHelper;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class Verifier {

    private static final Logger logger = Logger.getLogger(Verifier.class.getName());

    /**
     * The set is pre-sized to the id count; a name seen n times is logged n-1 times.
     */
    private static void verifyDupNames(final Storage storage) {
        final IdSupport ids = storage.ids;
        final Set<String> names = new HashSet<>(ids.size());
        ids.forEachName(new ObjectProcessor<String>() {
            @Override
            public boolean process(String name) {
                if (names.contains(name))
                    logger.severe("Duplicate name (one name for many ids): " + name);
                names.add(name);
                return true;
            }
        });
    }

    /**
     * Each name must come back unchanged after looking up its id and then that id's name.
     */
    private static void verifyIdNames(final Storage storage) {
        final IdSupport ids = storage.ids;
        ids.forEachName(new ObjectProcessor<String>() {
            @Override
            public boolean process(String name) {
                int id = ids.id(name);
                String s = ids.name(id);
                if (!s.equals(name))
                    logger.severe("Wrong name-id link. " + name + "->" + id + ", but " + id + "->" + s);
                return true;
            }
        });
    }

    /**
     * Formats as "name (id)" for log messages; the overload below starts from a name and looks up
     * the id.
     */
    private static String nameId(Storage storage, Integer id) {
        StringBuilder sb = new StringBuilder();
        sb.append(storage.name(id)).append(" (").append(id).append(')');
        return sb.toString();
    }

    private static String nameId(Storage storage, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" (").append(storage.id(name)).append(')');
        return sb.toString();
    }

    /**
     * Every ontology id recorded for an entity of each listed kind must be in storage.ontologies.
     */
    private static void verifyOntologyExistence(Storage storage, Map<String, BMapOneIntInt> entities) {
        for (Map.Entry<String, BMapOneIntInt> entity : entities.entrySet()) {
            String entityType = entity.getKey();
            BMapOneIntInt map = entity.getValue();
            int[] keys = map.directKeySet();
            for (int i : keys) {
                Integer id = i;
                Integer ontId = map.getDirect(id);
                if (!storage.ontologies.contains(ontId))
                    logger.severe("Unknown ontology: " + nameId(storage, ontId)
                    + " for " + entityType + ' ' + nameId(storage, id));
            }
        }
    }

    private static void verifyOntologyLink(Storage storage, Map<String, BMapOneIntInt> entities) {
        for (Map.Entry<String, BMapOneIntInt> entity : entities.entrySet()) {
            String entityType = entity.getKey();
            BMapOneIntInt map = entity.getValue();
            int[] keys = map.directKeySet();
            for (int i : keys) {
                Integer id = i;
                String fullName = storage.name(id);
                Integer ontId = map.getDirect(id);
                String ontName = storage.name(ontId);
                if (!fullName.startsWith(ontName + '#')) {
                    String correctName = NameHelper.splitName(fullName).ontology();
                    logger.severe("Wrong ontology: " + nameId(storage, ontId)
                    + " for " + entityType + ' ' + nameId(storage, id) + ", must be " + nameId(storage, correctName));
                }
            }
        }
    }

    /**
     * Range ids are resolved once; an unknown range name gives null, which no range equals. The
     * string store is allowed for any range except int, long, date and boolean. The other stores
     * need their exact range, with long and date sharing tlongs, the same split that
     * Storage.getValueMap uses.
     */
    private static void verifyTPropertiesType(final Storage storage) {
        final Integer intType = storage.id("http://telnerio.org/#int");
        final Integer longType = storage.id("http://telnerio.org/#long");
        final Integer dateType = storage.id("http://telnerio.org/#date");
        final Integer booleanType = storage.id("http://telnerio.org/#boolean");
        storage.tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            @Override
            public boolean process(int key, BMapIntStringLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                if (range != null) {
                    if (range.equals(intType))
                        logger.severe("TProperty " + nameId(storage, key) + " has string values, but its range is "
                        + "http://telnerio.org/#int");
                    if (range.equals(longType))
                        logger.severe("TProperty " + nameId(storage, key) + " has string values, but its range is "
                        + "http://telnerio.org/#long");
                    if (range.equals(dateType))
                        logger.severe("TProperty " + nameId(storage, key) + " has string values, but its range is "
                        + "http://telnerio.org/#date");
                    if (range.equals(booleanType))
                        logger.severe("TProperty " + nameId(storage, key) + " has string values, but its range is "
                        + "http://telnerio.org/#boolean");
                }
                return true;
            }
        });
        storage.tintegers.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override
            public boolean process(int key, BMapIntIntLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                // A missing range counts as a mismatch here, unlike in the string check above.
                if ((range == null) || !range.equals(intType))
                    logger.severe("TProperty " + nameId(storage, key) + " has integer values, but its range is not "
                    + "http://telnerio.org/#int");
                return true;
            }
        });
        storage.tlongs.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>() {
            @Override
            public boolean process(int key, BMapIntLongLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                if ((range == null) || (!range.equals(longType) && !range.equals(dateType)))
                    logger.severe("TProperty " + nameId(storage, key) + " has long values, but its range is not "
                    + "http://telnerio.org/#long or http://telnerio.org/#date");
                return true;
            }
        });
        storage.tbooleans.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>() {
            @Override
            public boolean process(int key, BMapIntBooleanLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                if ((range == null) || !range.equals(booleanType))
                    logger.severe("TProperty " + nameId(storage, key) + " has boolean values, but its range is not "
                    + "http://telnerio.org/#boolean");
                return true;
            }
        });
    }

    /**
     * Objects are checked like the four entity kinds because objects also maps each object to its
     * ontology.
     */
    public static void verify(Storage storage) {
        Map<String, BMapOneIntInt> entities = new HashMap<>(5);
        entities.put("t-property", storage.tProperties);
        entities.put("o-property", storage.oProperties);
        entities.put("type", storage.types);
        entities.put("class", storage.classes);
        entities.put("object", storage.objects);
        verifyDupNames(storage);
        verifyIdNames(storage);

        verifyOntologyLink(storage, entities);
        verifyOntologyExistence(storage, entities);
        verifyTPropertiesType(storage);
    }

}
