/*
 * Tests the in-memory box through one writer, w, and the worker that owns it. Every test starts
 * from a new StorageBox whose ONT ontology is written but not yet committed. Each test writes
 * entities and values, then reads them back through the worker. The fails helper checks that a
 * write is refused with a given exception type. Tests that commit, roll back or change worker mode
 * replace worker, and tearDown closes whichever worker is current before closing the box.
 */
package org.telnerio.fast.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.Box;
import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.exception.RangeException;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.storage.StorageBox;
import org.telnerio.test.LWOTest;

/**
 * The in-memory box written and read through BoxWriter/BoxWorker, and the rules its writes obey.
 */
public class FastWorkerTest {

    /**
     * Entity names are this ontology name plus "#local"; writeAndReadBack shows that renaming the
     * ontology renames them too.
     */
    private static final String ONT = "http://t.org/";
    private Box box;
    private BoxWorker worker;
    private BoxWriter w;

    @Before
    public void setUp() {
        box = new StorageBox();
        worker = box.work();
        w = worker.write();
        // This ontology is uncommitted, so a rollback removes it as well;
        // rolledBackIsGoneCommittedIsSeenLater depends on that.
        w.newOntology(ONT);
    }

    @After
    public void tearDown() {
        worker.close();
        box.close();
    }

    private interface Call {
        void run();
    }

    /**
     * Passes only if call throws an instance of type. A different Exception fails the assertTrue,
     * with that exception's text as the message, and no exception reaches fail. Errors are not
     * caught, so they propagate unchanged.
     */
    private static void fails(Class<? extends Exception> type, Call call) {
        try {
            call.run();
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
            return;
        }
        fail(type.getSimpleName() + " expected");
    }

    @Test
    public void lwoTestMainPrintsObjectAndOntologies() {
        // System.out is swapped so that main's output can be read, and restored in finally so
        // later tests still print even if main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            LWOTest.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Splitting on an optional \r handles both kinds of line ending.
        List<String> lines = Arrays.asList(out.toString().split("\\r?\\n"));
        assertTrue(lines.get(0), lines.get(0).startsWith("|#_"));
        String rest = lines.subList(1, lines.size()).toString();
        // The list's toString joins the lines as "[l1, l2]", so requiring "," or "]" after the
        // text means some line ends exactly with it, for example "3: |".
        assertTrue(rest, rest.matches(".*\\b\\d+: \\|(\\]|,).*"));
        assertTrue(rest, rest.matches(".*\\b\\d+: http://telnerio\\.org/(\\]|,).*"));
    }

    @Test
    public void writeAndReadBack() {
        int c1 = w.newClass(ONT + "#C1");
        int c2 = w.newClass(ONT + "#C2");
        w.addSubclass(c1, c2);
        // The null entry leaves t[5] with no range, and that property then takes the binary value.
        String[] types = {"string", "int", "long", "boolean", "date", null};
        int[] t = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            t[i] = w.newTProperty(ONT + "#t" + i);
            w.setDomain(t[i], c1);
            w.setRange(t[i], types[i] == null ? null : worker.resolve("http://telnerio.org/#" + types[i]));
        }
        int knows = w.newOProperty(ONT + "#knows");
        w.setDomain(knows, c1);
        w.setRange(knows, c2);
        // Allows at most two knows values per object; this test adds only one.
        w.annotate(knows, Box.MAX_CARD, "2");
        int a = w.newObject(ONT + "#a");
        int b = w.newObject(ONT + "#b");
        w.addObjectClass(a, c2);
        w.addObjectClass(b, c2);
        Date date = new Date(1234567890123L);
        w.addString(a, t[0], "x");
        w.addInt(a, t[1], 42);
        w.addLong(a, t[2], Long.MAX_VALUE);
        w.addBoolean(a, t[3], true);
        w.addDateTime(a, t[4], date);
        w.addBinary(a, t[5], new byte[]{1, 2, 3});
        w.addObject(a, knows, b);
        w.addString(b, t[0], "x");

        assertArrayEquals(new String[]{"x"}, worker.strings(a, t[0]));
        assertArrayEquals(new int[]{42}, worker.ints(a, t[1]));
        assertArrayEquals(new long[]{Long.MAX_VALUE}, worker.longs(a, t[2]));
        assertTrue(worker.booleans(a, t[3])[0]);
        assertEquals(date, worker.dateTimes(a, t[4])[0]);
        // A date value is also readable as a string, in DateHelper's format.
        assertEquals(DateHelper.format(date), worker.strings(a, t[4])[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, worker.binaries(a, t[5])[0]);
        assertArrayEquals(new int[]{b}, worker.objects(a, knows));
        assertArrayEquals(new int[]{a}, worker.owners(knows, b));
        // Looking up owners by value finds both a and b, since each holds "x".
        assertEquals(2, worker.owners(t[0], "x").length);
        // The int 42 is found by its string form "42".
        assertArrayEquals(new int[]{a}, worker.owners(t[1], "42"));
        assertEquals(Integer.valueOf(c1), worker.domain(knows));
        assertEquals(Integer.valueOf(c2), worker.range(knows));
        assertEquals("2", worker.anno(knows, Box.MAX_CARD));
        // addSubclass(c1, c2) makes c1 the superclass, so a, placed only in c2, is also in c1;
        // classesDirect lists c2 alone.
        assertEquals(new java.util.HashSet<Integer>(Arrays.asList(c2, c1)), set(worker.classes(a)));
        assertArrayEquals(new int[]{c2}, worker.classesDirect(a));
        // Six t-properties plus knows give 7; all have domain c1, which a reaches through c2.
        assertEquals(7, worker.tprops(a).length + worker.oprops(a).length);
        // Both objects reach c1 only through c2, so c1 has two objects and no direct ones.
        assertEquals(2, worker.objects(c1).length);
        assertEquals(0, worker.objectsDirect(c1).length);

        w.rename(a, ONT + "#a2");
        // Renaming the ontology carries its members, a and c1 included, to the new name.
        w.rename(worker.resolve(ONT), "http://t2.org/");
        assertEquals("http://t2.org/#a2", worker.name(a));
        assertEquals("http://t2.org/#C1", worker.name(c1));
        // Removes a value by its index, here the single "x".
        w.removeValue(a, t[0], 0);
        assertEquals(0, worker.strings(a, t[0]).length);
        w.delete(a);
        assertNull(worker.entity(a));
        // After a is deleted, c2 lists b alone.
        assertArrayEquals(new int[]{b}, worker.objects(c2));
    }

    private static java.util.Set<Integer> set(int[] ids) {
        java.util.Set<Integer> ret = new java.util.HashSet<Integer>();
        for (int i : ids) {
            ret.add(i);
        }
        return ret;
    }

    @Test
    public void rolledBackIsGoneCommittedIsSeenLater() {
        w.newClass(ONT + "#Gone");
        // Rolls back both Gone and the setUp ontology, so the ontology is created again before
        // Kept.
        worker.rollback();
        assertNull(worker.id(ONT + "#Gone"));
        assertNull(worker.id(ONT));
        w.newOntology(ONT);
        w.newClass(ONT + "#Kept");
        assertTrue(worker.commit());
        // A second commit with nothing pending returns false.
        assertFalse(worker.commit());
        worker.close();
        // A read-only worker sees committed data but refuses writes with IllegalStateException.
        worker = box.workRO();
        assertTrue(worker.id(ONT + "#Kept") != null);
        assertNull(worker.id(ONT + "#Gone"));
        fails(IllegalStateException.class, new Call() {
            public void run() {
                worker.write().newClass(ONT + "#No");
            }
        });
    }

    @Test
    public void autocommitTellsListenersBeforeReturning() {
        // The ontology is committed first so that the autocommit worker finds it.
        worker.commit();
        worker.close();
        final List<BoxEvent> heard = new ArrayList<BoxEvent>();
        box.getListenerManager().addActionListener(new BoxEventListener() {
            public void process(List<BoxEvent> events) {
                heard.addAll(events);
            }
        });
        worker = box.workAutocommit();
        worker.write().newClass(ONT + "#Heard");
        // No commit is called, yet the event has already been heard by the time newClass returns.
        assertEquals(1, heard.size());
        worker.close();
        worker = box.workRO();
        assertTrue(worker.id(ONT + "#Heard") != null);
    }

    @Test
    public void valueRules() {
        final int cl = w.newClass(ONT + "#C");
        final int other = w.newClass(ONT + "#Other");
        final int num = w.newTProperty(ONT + "#num");
        w.setDomain(num, cl);
        w.setRange(num, worker.resolve(Box.INT_TYPE));
        w.annotate(num, Box.MAX_CARD, "1");
        final int link = w.newOProperty(ONT + "#link");
        w.setRange(link, cl);
        final int o = w.newObject(ONT + "#o");
        fails(DomainException.class, new Call() {
            public void run() {
                // o is not yet in cl, the domain of num.
                w.addInt(o, num, 1);
            }
        });
        w.addObjectClass(o, cl);
        fails(IllegalArgumentException.class, new Call() {
            public void run() {
                // "123.5" does not parse as a value of the int range.
                w.addString(o, num, "123.5");
            }
        });
        w.addInt(o, num, 1);
        fails(IllegalArgumentException.class, new Call() {
            public void run() {
                // MAX_CARD "1" allows only the value already added.
                w.addInt(o, num, 2);
            }
        });
        final int p = w.newObject(ONT + "#p");
        w.addObjectClass(p, other);
        fails(RangeException.class, new Call() {
            public void run() {
                // p is only in other, but link's range is cl.
                w.addObject(o, link, p);
            }
        });
        // The refused writes left only the first value.
        assertArrayEquals(new int[]{1}, worker.ints(o, num));
    }

    @Test
    public void nameAndReadOnlyRules() {
        fails(IllegalNameException.class, new Call() {
            public void run() {
                // A class name needs a "#" part.
                w.newClass("noHash");
            }
        });
        fails(IllegalNameException.class, new Call() {
            public void run() {
                // An ontology name must not carry a "#" part.
                w.newOntology("http://a.org/#x");
            }
        });
        fails(NotFoundException.class, new Call() {
            public void run() {
                // The name's ontology does not exist.
                w.newClass("http://unknown.org/#C");
            }
        });
        w.newClass(ONT + "#C");
        fails(AlreadyExistsException.class, new Call() {
            public void run() {
                // A name already taken by a class cannot also name an object.
                w.newObject(ONT + "#C");
            }
        });
        fails(IllegalArgumentException.class, new Call() {
            public void run() {
                // The telnerio.org ontology exists in every new box, but classes cannot be added
                // to it.
                w.newClass("http://telnerio.org/#Mine");
            }
        });
    }

    @Test
    public void deleteRulesAndHierarchyLists() {
        final int top = w.newClass(ONT + "#Top");
        final int mid = w.newClass(ONT + "#Mid");
        int leaf = w.newClass(ONT + "#Leaf");
        w.addSubclass(top, mid);
        w.addSubclass(mid, leaf);
        assertArrayEquals(new int[]{leaf}, worker.subclassesDirect(mid));
        assertEquals(0, worker.subclassesDirect(leaf).length);
        assertEquals(set(new int[]{mid, leaf}), set(worker.subclasses(mid)));
        fails(DeleteException.class, new Call() {
            public void run() {
                // mid still has the subclass leaf, so deleting it is refused.
                w.delete(mid);
            }
        });
        // The refused delete leaves mid's link to top in place.
        assertArrayEquals(new int[]{top}, worker.classesDirect(mid));

        int tp = w.newTProperty(ONT + "#tp");
        // tp has no domain and is still listed for leaf.
        assertArrayEquals(new int[]{tp}, worker.tprops(leaf));
        int o = w.newObject(ONT + "#o");
        w.addObjectClass(o, leaf);
        w.addString(o, tp, "v");
        w.addString(o, tp, "v");
        // After the value is added twice, both the value list and the owner list hold it once.
        assertArrayEquals(new String[]{"v"}, worker.strings(tp));
        assertArrayEquals(new int[]{o}, worker.owners(tp, "v"));
        w.delete(o);
        // leaf has no subclasses, so deleting it succeeds; mid then lists no direct subclass.
        w.delete(leaf);
        assertNull(worker.entity(leaf));
        assertEquals(0, worker.subclassesDirect(mid).length);

        final int type = w.newType(ONT + "#Type");
        w.setRange(tp, type);
        // type is still tp's range, so it cannot be deleted until tp is gone.
        fails(DeleteException.class, new Call() {
            public void run() {
                w.delete(type);
            }
        });
        w.delete(tp);
        w.delete(type);
        assertNull(worker.entity(type));
    }
}
