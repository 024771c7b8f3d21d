/*
 * Each test gets a new StorageBox and worker from open and loses them in close, so no data passes
 * between tests. Queries are either plain text or Query objects made by QContext.createQuery. A
 * Query's ? parameters are bound by index before the worker runs it. The language can also define
 * ontologies and classes, as the first test does.
 */
package org.telnerio.box.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.Values;
import org.telnerio.box.helper.WHelper;
import org.telnerio.storage.StorageBox;

/**
 * The jobs of the language through QContext and BoxWorker.q* on a StorageBox.
 */
public class QContextTest {

    private StorageBox box;
    private BoxWorker worker;

    @Before
    public void open() {
        box = new StorageBox();
        worker = box.work();
    }

    @After
    public void close() {
        worker.close();
        box.close();
    }

    /**
     * EntityQueryTest: a class bound as entity parameter gives its subclasses as entities; an id
     * the worker does not know stops the query.
     */
    @Test
    public void subclassesOfEntityParameter() {
        QContext ctx = new QContext();
        worker.qValues(ctx, "ontology . \"http://a/\";class A;class B extends A;");
        Query query = ctx.createQuery("?/v:subclasses()");
        // Parameter 0 is the ? at the start of the path, and binding A makes subclasses() run on
        // it.
        query.setEntities(0, Collections.singletonList(worker.resolve("http://a/#A")));
        Values values = worker.qValues(ctx, query);
        assertTrue(values.isEntity());
        assertTrue(values.entities().contains(worker.resolve("http://a/#B")));
        // The same query is rebound and reused. setEntity sits outside the try, so an unknown id
        // is accepted when bound and reported only when the query runs.
        query.setEntity(0, 99999);
        try {
            worker.qValues(ctx, query);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Entity 99999 not found", e.getMessage());
        }
    }

    /**
     * CompilerTest: the filters count as the worker does (object t has the values t and t+1).
     */
    @Test
    public void filterCounts() {
        worker.write().newOntology("http://test");
        WHelper.ontclass(worker, "http://test#cl").tprop("http://test#tprop", null);
        // Object t holds t and t+1, for t from 0 to 9. Value 3 is in objects 2 and 3 and value 4
        // is in objects 3 and 4, so (3,4) matches objects 2, 3 and 4, which is three. Value 1 is
        // in objects 0 and 1, giving 2, which leaves 8 for the not filter.
        for (int t = 0; t < 10; t++) {
            WHelper.object(worker, worker.resolve("http://test"), "http://test#cl")
                    .addInt("http://test#tprop", t).addInt("http://test#tprop", t + 1);
        }
        QContext ctx = new QContext();
        ctx.setDefaultPrefix("http://test");
        assertEquals(3, worker.qObjects(ctx, "cl[tprop=(3,4)];").size());
        assertEquals(3, worker.qObjects(ctx, "cl[tprop=3 or tprop=4];").size());
        // Every object has some tprop value, so the bare property test keeps all ten.
        assertEquals(10, worker.qObjects(ctx, "cl[tprop];").size());
        assertEquals(2, worker.qObjects(ctx, "cl[tprop=1];").size());
        assertEquals(8, worker.qObjects(ctx, "cl[not tprop=1];").size());
    }

    /**
     * Dates come back to the millisecond and as DateHelper text, match a bound date and sort.
     */
    @Test
    public void dates() {
        worker.write().newOntology("http://e");
        WHelper.ontclass(worker, "http://e#Event").tprop("http://e#title", null).tprop("http://e#at", Box.DATE_TYPE);
        // The times are out of order and carry milliseconds. at[1] is the earliest and at[2] the
        // latest, so sorting by at gives at[1], at[0], at[2], and the equality checks cover the
        // millisecond part.
        Date[] at = { new Date(1305700000123L), new Date(1205700000456L), new Date(1405700000789L) };
        for (int i = 0; i < at.length; i++) {
            int e = WHelper.object(worker, worker.resolve("http://e"), "http://e#Event").addString("http://e#title", "t" + i).id();
            worker.write().addDateTime(e, worker.id("http://e#at"), at[i]);
        }
        QContext ctx = new QContext();
        ctx.setDefaultPrefix("http://e");
        assertEquals(at[0], worker.qDate(ctx, "Event[title=\"t0\"]/at"));
        assertEquals(Arrays.asList(at[1], at[0], at[2]), worker.qDates(ctx, "Event<<at>>/at"));
        // Read as a string, a date property gives the DateHelper.format text of the stored date.
        assertEquals(DateHelper.format(at[2]), worker.qString(ctx, "Event[title=\"t2\"]/at"));
        Query query = ctx.createQuery("Event[at=?]/title");
        query.setDateTime(0, at[1]);
        assertEquals("t1", worker.qString(ctx, query));
    }

    /**
     * SimpleTest: ** gives the objects of every ontology.
     */
    @Test
    public void allObjects() {
        QContext ctx = new QContext();
        // A new box answers ** with nothing, and one new object makes the answer a single-element
        // list.
        assertEquals(0, worker.qObjects(ctx, "**").size());
        int obj = worker.write().newLWObject();
        assertEquals(Collections.singletonList(obj), worker.qObjects(ctx, "**"));
    }

    /**
     * FuncsList: built-ins are listed under both namespaces, and a built-in prefix names
     * http://telnerio.org/.
     */
    @Test
    public void functionsAndPrefixes() {
        QContext ctx = new QContext();
        List<String> names = new ArrayList<String>();
        for (FunctionInfo f : ctx.getFunctions(worker, "http://telnerio.org/")) names.add(f.getLocal());
        assertTrue(names.contains("lower-case"));
        names.clear();
        for (FunctionInfo f : ctx.getFunctions(worker, "http://xml.telnerio.org/")) names.add(f.getLocal());
        assertTrue(names.contains("subclasses"));
        // shortName turns the built-in string type into its xsd prefixed form, and unshortenName
        // must give the full name back.
        String s = ctx.shortName("http://telnerio.org/#string");
        assertEquals("xsd:string", s);
        assertEquals("http://telnerio.org/#string", ctx.unshortenName(s));
    }

    /**
     * A syntax error names its place, and detectError finds it.
     */
    @Test
    public void syntaxErrorPosition() {
        try {
            worker.q(new QContext(), "ontology . \"http://a/\";\n  class A {;");
            fail();
        } catch (RuntimeException e) {
            final List<Integer> pos = new ArrayList<Integer>();
            // detectError passes the place it finds in the exception to errorDetected. If it is
            // never called, the list stays empty and the assertion fails.
            QContext.detectError(e, new QContext.ErrorProcessor() {
                public void errorDetected(int line, int col) {
                    pos.add(line);
                    pos.add(col);
                }
            });
            assertEquals(Arrays.asList(2, 12), pos);
        }
    }

}
