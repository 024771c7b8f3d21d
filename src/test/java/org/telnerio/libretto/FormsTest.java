/*
 * Runs text through a Handler against a fresh StorageBox worker, one per test. The single helper
 * expects exactly one result. The error helper returns the message of the RuntimeException a query
 * throws, and fails the test if nothing is thrown. The tests cover fields, conditionals, quoting
 * and the closure step.
 */
package org.telnerio.libretto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.storage.StorageBox;

/**
 * The forms of Debug's texts: fields, if/then/else, the quote and name*.
 */
public class FormsTest {

    private BoxWorker worker;
    private Handler handler;
    private LocalContext lc;

    @Before
    public void open() {
        worker = new StorageBox().work();
        handler = new Handler();
        lc = new LocalContext(handler, worker);
    }

    @After
    public void close() {
        worker.close();
    }

    private Object single(String query) {
        Collection res = handler.query(lc, query);
        assertEquals(1, res.size());
        return res.iterator().next();
    }

    private String error(String query) {
        try {
            handler.query(lc, query);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail(query);
        return null;
    }

    /**
     * A field goes on along the path; ^ and / bind tighter than +.
     */
    @Test
    public void fields() {
        // (10+2)^number stores 12 in the field number, and ^^number+1 then reads it back, giving
        // 13. The result is a container holding 13 alongside the field.
        FieldContainer fc = (FieldContainer) single("(10+2)^number/(^^number+1)");
        assertEquals(13, fc.getObject());
        assertEquals(Collections.singleton("number"), fc.getFields());
        assertEquals(12, fc.getValue("number"));
        // Here 2^number binds first: number is 2, so 10+(2+1) gives 13.
        assertEquals(13, single("10+2^number/(^^number+1)"));
        // Fields chain along the path: a=1, b=2, and 1+2 gives 3.
        fc = (FieldContainer) single("1^a/2^b/(^^a+^^b)");
        assertEquals(3, fc.getObject());
        assertEquals(2, fc.getValue("b"));
        assertTrue(error("1/^^a").startsWith("Field 'a' not found"));
    }

    /**
     * Debug's ONTOLOGY_MAPPING text: no objects give the else branch.
     */
    @Test
    public void ifThenElse() {
        // The "" key sets the default prefix, which decides the ontology that (*) looks in.
        handler.getMapping().put("", "http://default");
        handler.getMapping().put("p", "http://prefixed");
        String query = "(if (*) then */count() else 0)";
        handler.execute(lc, "ontology . \"http://default\"; ontology p \"http://prefixed\"; class C; class p:C; C &a { }; p:C &p:b { }");
        // Only &a is in the default ontology.
        assertEquals(1, single(query));
        handler.execute(lc, "C &c { }");
        assertEquals(2, single(query));
        handler.getMapping().put("", "http://prefixed");
        // With the default moved to the prefixed ontology, only p:b is counted.
        assertEquals(1, single(query));
        assertEquals("a", single("if (1=2) then 'b' else 'a'"));
        assertTrue(error("(if (1) 2 else 3)").startsWith("'then' expected"));
    }

    @Test
    public void quote() {
        handler.execute(lc, "ontology . \"http://q/\"; class C; C &a { }");
        // A quoted * gives the ontology itself, and a quoted name gives the class; unquoted, C
        // gives its objects.
        assertEquals(OntologyId.newId(worker.id("http://q/")), single("`*"));
        assertEquals(ClassId.newId(worker.id("http://q/#C")), single("`C"));
        assertEquals(ObjectId.newId(worker, worker.id("http://q/#a")), single("C"));
        assertTrue(error("`1").startsWith("Name or '*' expected"));
    }

    /**
     * The context and what the name reaches from it, again and again, each once.
     */
    @Test
    public void closure() {
        // The second C &a adds values to the existing a: next := (&c, &a).
        handler.execute(lc, "ontology . \"http://q/\"; class C { next { C } };"
                + "C &a { }; C &b { next := &a }; C &c { next := &b }; C &a { next := (&c, &a) }; C &d { }");
        // From b: b leads to a, and a leads to c and to itself; c leads back to b, which has been
        // seen, so the result is b, a, c.
        assertEquals(Arrays.asList(id("b"), id("a"), id("c")), handler.query(lc, "&b/next*"));
        // d has no next values, so only d itself is returned.
        assertEquals(Arrays.asList(id("d")), handler.query(lc, "&d/next*"));
    }

    private ObjectId id(String local) {
        return ObjectId.newId(worker, worker.id("http://q/#" + local));
    }

}
