/*
 * Answers each BoxWorker query of a FastBox by wrapping it in a ReadAction and running it through
 * the worker's current Transaction on the Engine. A transaction is opened at construction and
 * again after every commit or rollback, each with a new id from the engine; close ends the last
 * one without opening another. perform applies a batch of WriteActions and, when one fails, undoes
 * or rolls back what the batch had already done. Many queries join a direct storage map with a
 * superclass or subclass closure in an IntSet, so those results hold no repeats.
 */
package org.telnerio.fast.box;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.BoxDirectClient;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.base.BaseBoxWorker;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.Engine;
import org.telnerio.fast.Transaction;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.AnnoNameVerifier;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

/**
 * Worker of a FastBox. Every read runs on the engine's Storage inside the worker's transaction;
 * writes go through FastWriter as fast actions. An autocommit worker commits after each write.
 */
public class FastWorker extends BaseBoxWorker {

    private final Engine engine;
    private final boolean readOnly;
    private final boolean autocommit;
    /**
     * Replaced by open() after every commit and rollback; set to null by close, which opens
     * nothing new.
     */
    private Transaction tx;
    /**
     * Taken from the engine's shared counter at each open, so every transaction of this worker
     * gets its own id.
     */
    private int transactionId;
    /**
     * Created on the first write() call and kept for the worker's life, across commits and
     * rollbacks.
     */
    private FastWriter writer;

    public FastWorker(FastBox box, Engine engine, boolean readOnly, boolean autocommit) {
        super(box);
        this.engine = engine;
        this.readOnly = readOnly;
        this.autocommit = autocommit;
        // The transaction is opened at once; by the Transaction contract it takes the engine's
        // gate only on first use.
        open();
    }

    private void open() {
        // A read-only worker gets a TransactionRO; every other worker, autocommit included, gets a
        // TransactionRW.
        tx = readOnly ? engine.openTransactionRO() : engine.openTransactionRW();
        transactionId = engine.nextTransactionId();
    }

    <R> R read(ReadAction<R> action) {
        // Every query of this class goes through here, so all of them run inside the current
        // transaction.
        return tx.read(action);
    }

    /**
     * Runs the actions as one writer call. If one fails, the ones already done are undone (an
     * autocommit worker rolls back instead), so a refused call leaves nothing behind.
     */
    void perform(WriteAction... actions) {
        // done counts the actions already applied, so only those are undone. Example: actions A,
        // B, C where B throws leave done at 1, and only the undo of A is written.
        int done = 0;
        try {
            for (WriteAction a : actions) {
                tx.write(a);
                done++;
            }
        } catch (RuntimeException e) {
            if (autocommit) {
                // Since each successful call commits at once, rolling back here drops only this
                // call's changes and opens a fresh transaction.
                rollback();
            } else {
                // Undos run newest first, so a later change is reversed before the earlier one it
                // may rest on; getUndoAction is valid because each of these actions was applied.
                for (int i = done - 1; i >= 0; i--) {
                    tx.write(actions[i].getUndoAction());
                }
            }
            throw e;
        }
        if (autocommit) {
            // commit also opens the next transaction, so the worker stays usable after each write.
            commit();
        }
    }

    /**
     * Values of tprop as text, in index order. Dates are kept as millis and given back formatted.
     */
    private static String value(Storage s, int tprop, BMapInt map, int object, int index) {
        // Values are read as stored text; for a date tproperty the text is a count of
        // milliseconds, parsed and then formatted through DateHelper.
        String raw = map.getDirectAsString(object, index);
        if (s.isDateTProp(tprop)) {
            return DateHelper.format(new Date(Long.parseLong(raw)));
        }
        return raw;
    }

    /**
     * Sorts the given array in place and returns that same array, so it is fed only fresh arrays
     * from toArray.
     */
    private static int[] sorted(int[] ids) {
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Direct classes of an object plus all their superclasses.
     */
    private static int[] classesOf(Storage s, int object) {
        // The set drops a class reached both directly and as a superclass: an object in A and B,
        // with B a subclass of A, gives A and B once each.
        IntList direct = s.objectClasses.getDirect(object);
        IntSet ret = CCreator.newIntSet(0);
        ret.addAll(direct.toArray());
        ret.addAll(s.getAllSuperclasses(direct).toArray());
        return ret.toArray();
    }

    /**
     * Properties (of props, the property-to-ontology map) whose domain is one of classes, plus
     * every property without a domain.
     */
    private static int[] propsFor(BMapOneIntInt props, BMapOneIntInt domains, int[] classes) {
        // Every key of props is checked for a domain, because a property without one applies to
        // all classes; then the reverse domain map adds those declared on any of the classes.
        // Example: p1 without domain, p2 on C, p3 on D, classes {C} give {p1, p2}.
        IntSet ret = CCreator.newIntSet(0);
        for (int p : props.directKeySet()) {
            if (domains.getDirect(p) == null) {
                ret.add(p);
            }
        }
        for (int c : classes) {
            ret.addAll(domains.getReverse(c).toArray());
        }
        return ret.toArray();
    }

    /**
     * cl itself is included, so properties declared directly on cl count as well as inherited
     * ones.
     */
    private static int[] withSuperclasses(Storage s, int cl) {
        IntSet ret = CCreator.newIntSet(0);
        ret.add(cl);
        ret.addAll(s.getAllSuperclasses(cl).toArray());
        return ret.toArray();
    }

    @Override
    public String name(final int id) {
        return read(new ReadAction<String>() {
            public String read(Storage s) {
                return s.name(id);
            }
        });
    }

    @Override
    public Integer id(final String name) {
        return read(new ReadAction<Integer>() {
            public Integer read(Storage s) {
                return s.id(name);
            }
        });
    }

    @Override
    public Entity entity(final int id) {
        return read(new ReadAction<Entity>() {
            public Entity read(Storage s) {
                return s.getType(id);
            }
        });
    }

    @Override
    public int[] ontologies() {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.ontologies.toArray();
            }
        });
    }

    @Override
    protected int[] objectsForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.objects.getReverse(ont).toArray();
            }
        });
    }

    @Override
    protected int[] objectsForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // Instances of cl plus instances of each of its subclasses; an object in several
                // of them appears once.
                IntSet ret = CCreator.newIntSet(0);
                ret.addAll(s.objectClasses.getReverse(cl).toArray());
                for (int sub : s.getAllSubclasses(cl).toArray()) {
                    ret.addAll(s.objectClasses.getReverse(sub).toArray());
                }
                return ret.toArray();
            }
        });
    }

    @Override
    protected int[] objectsDirectForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.objectClasses.getReverse(cl).toArray();
            }
        });
    }

    @Override
    protected int[] classesForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // Only the superclasses, without cl itself, unlike withSuperclasses.
                return s.getAllSuperclasses(cl).toArray();
            }
        });
    }

    @Override
    protected int[] classesForObject(final int object) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return classesOf(s, object);
            }
        });
    }

    @Override
    protected int[] classesForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.classes.getReverse(ont).toArray();
            }
        });
    }

    @Override
    protected int[] classesDirectForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // The reverse side of the subclass map holds the classes that list cl as a
                // subclass, that is, its direct superclasses.
                return s.subclasses.getReverse(cl).toArray();
            }
        });
    }

    @Override
    protected int[] classesDirectForObject(final int object) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.objectClasses.getDirect(object).toArray();
            }
        });
    }

    /**
     * The basic classes of an ontology: those without a superclass.
     */
    @Override
    protected int[] classesDirectForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                IntSet ret = CCreator.newIntSet(0);
                for (int c : s.classes.getReverse(ont).toArray()) {
                    // A class is basic when it has no direct superclass, that is, when the reverse
                    // side of the subclass map is empty for it.
                    if (s.subclasses.getReverse(c).isEmpty()) {
                        ret.add(c);
                    }
                }
                return ret.toArray();
            }
        });
    }

    /**
     * All subclasses and the class itself, sorted; empty if id is no class.
     */
    @Override
    protected int[] subclassesForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // Without this check a non-class id would come back as an array holding just that
                // id.
                if (s.getType(cl) != Entity.ONTCLASS) {
                    return EMPTY_INT;
                }
                IntSet ret = CCreator.newIntSet(0);
                ret.add(cl);
                ret.addAll(s.getAllSubclasses(cl).toArray());
                return sorted(ret.toArray());
            }
        });
    }

    /**
     * Direct subclasses only, sorted: a leaf class gives an empty array.
     */
    @Override
    protected int[] subclassesDirectForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return sorted(s.subclasses.getDirect(cl).toArray());
            }
        });
    }

    @Override
    protected int[] typesForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.types.getReverse(ont).toArray();
            }
        });
    }

    @Override
    protected int[] tpropsForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return propsFor(s.tProperties, s.tpropDomain, withSuperclasses(s, cl));
            }
        });
    }

    @Override
    protected int[] tpropsForObject(final int object) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return propsFor(s.tProperties, s.tpropDomain, classesOf(s, object));
            }
        });
    }

    @Override
    protected int[] tpropsForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.tProperties.getReverse(ont).toArray();
            }
        });
    }

    @Override
    protected int[] tpropsDirectForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // Only properties whose domain is exactly cl: neither inherited ones nor those
                // without a domain.
                return s.tpropDomain.getReverse(cl).toArray();
            }
        });
    }

    @Override
    protected int[] opropsForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return propsFor(s.oProperties, s.opropDomain, withSuperclasses(s, cl));
            }
        });
    }

    @Override
    protected int[] opropsForObject(final int object) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return propsFor(s.oProperties, s.opropDomain, classesOf(s, object));
            }
        });
    }

    @Override
    protected int[] opropsForOntology(final int ont) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.oProperties.getReverse(ont).toArray();
            }
        });
    }

    @Override
    protected int[] opropsDirectForClass(final int cl) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                return s.opropDomain.getReverse(cl).toArray();
            }
        });
    }

    /**
     * Each distinct value of tprop once, across all objects.
     */
    @Override
    protected String[] stringsForTProperty(final int tprop) {
        return read(new ReadAction<String[]>() {
            public String[] read(Storage s) {
                BMapInt map = s.getValueMap(tprop);
                // A tproperty with no value map has no values anywhere.
                if (map == null) {
                    return EMPTY_STRING;
                }
                // The linked set drops repeats while keeping first-seen order: values a, b, a
                // across objects give a, b. Dates are compared after formatting.
                Set<String> ret = new LinkedHashSet<String>();
                for (int o : map.keys()) {
                    int size = map.getDirectSize(o);
                    for (int i = 0; i < size; i++) {
                        ret.add(value(s, tprop, map, o, i));
                    }
                }
                return ret.toArray(EMPTY_STRING);
            }
        });
    }

    @Override
    protected String[] stringsForObject(final int object, final int tprop) {
        return read(new ReadAction<String[]>() {
            public String[] read(Storage s) {
                BMapInt map = s.getValueMap(tprop);
                if (map == null) {
                    return EMPTY_STRING;
                }
                // The array is sized by the object's own count, so an object without values gives
                // an empty array.
                String[] ret = new String[map.getDirectSize(object)];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = value(s, tprop, map, object, i);
                }
                return ret;
            }
        });
    }

    @Override
    protected int[] ovaluesForObject(final int object, final int oprop) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                // ovalues holds one map per oproperty; an oproperty without a map has no values,
                // read forward here and backward in ownersForOProperty.
                BMapIntIntLazy map = s.ovalues.get(oprop);
                return map == null ? EMPTY_INT : map.getDirect(object).toArray();
            }
        });
    }

    @Override
    protected int[] ownersForOProperty(final int oprop, final int value) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                BMapIntIntLazy map = s.ovalues.get(oprop);
                return map == null ? EMPTY_INT : map.getReverse(value).toArray();
            }
        });
    }

    /**
     * Objects with at least one value of tprop equal to value, each once.
     */
    @Override
    protected int[] ownersForTProperty(final int tprop, final String value) {
        return read(new ReadAction<int[]>() {
            public int[] read(Storage s) {
                BMapInt map = s.getValueMap(tprop);
                if (map == null) {
                    return EMPTY_INT;
                }
                IntSet ret = CCreator.newIntSet(0);
                for (int o : map.keys()) {
                    int size = map.getDirectSize(o);
                    for (int i = 0; i < size; i++) {
                        // The match is on the text from value(), so a date must be given in
                        // DateHelper's format to be found; break stops at an object's first match.
                        if (value.equals(value(s, tprop, map, o, i))) {
                            ret.add(o);
                            break;
                        }
                    }
                }
                return ret.toArray();
            }
        });
    }

    @Override
    protected Integer rangeForTProperty(final int tprop) {
        return read(new ReadAction<Integer>() {
            public Integer read(Storage s) {
                return s.tpropRange.getDirect(tprop);
            }
        });
    }

    @Override
    protected Integer rangeForOProperty(final int oprop) {
        return read(new ReadAction<Integer>() {
            public Integer read(Storage s) {
                return s.opropRange.getDirect(oprop);
            }
        });
    }

    @Override
    protected Integer domainForTProperty(final int tprop) {
        return read(new ReadAction<Integer>() {
            public Integer read(Storage s) {
                return s.tpropDomain.getDirect(tprop);
            }
        });
    }

    @Override
    protected Integer domainForOProperty(final int oprop) {
        return read(new ReadAction<Integer>() {
            public Integer read(Storage s) {
                return s.opropDomain.getDirect(oprop);
            }
        });
    }

    @Override
    protected String annoForEntity(final int id, final String name) {
        return read(new ReadAction<String>() {
            public String read(Storage s) {
                Map<String, String> anno = s.annotations.get(id);
                // The name is mapped through AnnoNameVerifier.getNewName before the lookup,
                // whereas annamesForEntity gives the stored keys without that mapping.
                return anno == null ? null : anno.get(AnnoNameVerifier.getNewName(name));
            }
        });
    }

    @Override
    protected String[] annamesForEntity(final int id) {
        return read(new ReadAction<String[]>() {
            public String[] read(Storage s) {
                Map<String, String> anno = s.annotations.get(id);
                return anno == null ? EMPTY_STRING : anno.keySet().toArray(EMPTY_STRING);
            }
        });
    }

    @Override
    public <T> T clientDirect(BoxDirectClient<T> client) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public boolean commit() {
        // The result tells whether tx.close committed anything; the next transaction is opened
        // either way, with a new id.
        boolean ret = tx.close(false);
        open();
        return ret;
    }

    @Override
    public void rollback() {
        // The result of close is ignored; the worker goes on in a fresh transaction.
        tx.close(true);
        open();
    }

    /**
     * An autocommit worker commits what is left, any other worker rolls it back.
     */
    @Override
    public void close() {
        if (tx != null) {
            // Setting tx to null makes a second close do nothing.
            tx.close(!autocommit);
            tx = null;
        }
    }

    @Override
    public BoxWriter write() {
        // Every call returns the same FastWriter, built over this worker.
        if (writer == null) {
            writer = new FastWriter(this);
        }
        return writer;
    }
}
