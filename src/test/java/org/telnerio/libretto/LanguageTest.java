/*
 * Checks parser and interpreter rules. Most tests run query text through the worker with one
 * shared QContext. The q helper returns results as strings. The error helper returns a thrown
 * RuntimeException's message, including its [line:column] position, and fails the test if nothing
 * is thrown. Two tests instead build FunctionType, DValue and container values directly, or drive
 * the Interpreter with hand-made Tokens.
 */
package org.telnerio.libretto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.fenvara.model.OntObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.datatype.DValue;
import org.telnerio.libretto.function.FunctionType;
import org.telnerio.libretto.parser.Interpreter;
import org.telnerio.libretto.parser.KeyWord;
import org.telnerio.libretto.parser.Token;
import org.telnerio.libretto.parser.TokenType;
import org.telnerio.storage.StorageBox;

/**
 * Rules of the parser and the interpreter.
 */
public class LanguageTest {

    private StorageBox box;
    private BoxWorker worker;
    private QContext ctx;

    @Before
    public void open() {
        box = new StorageBox();
        worker = box.work();
        ctx = new QContext();
    }

    @After
    public void close() {
        worker.close();
        box.close();
    }

    private List<String> q(String query) {
        return worker.qStrings(ctx, query);
    }

    private String error(String query) {
        try {
            worker.q(ctx, query);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        fail(query);
        return null;
    }

    @Test
    public void precedence() {
        // + binds tighter than =, so this reads (1+2)=3.
        assertEquals(Arrays.asList("true"), q("1+2=3"));
        // not binds tighter than or: false or true gives true, while not(1=1 or 1=1) would give
        // false.
        assertEquals(Arrays.asList("true"), q("not 1=1 or 1=1"));
        // and binds tighter than or: true or (false and false) gives true, while a left-to-right
        // reading would give false.
        assertEquals(Arrays.asList("true"), q("1=1 or 1=2 and 1=2"));
        // Addition applies to each element: 1+3 and 2+3.
        assertEquals(Arrays.asList("4", "5"), q("(1,2)+3"));
    }

    @Test
    public void sorting() {
        assertEquals(Arrays.asList("1", "2", "3"), q("(3,1,2)<<.>>"));
        // Sorted by the lower-case key, but the original values are kept, so "C" comes last.
        assertEquals(Arrays.asList("a", "b", "C"), q("('b','C','a')<<./fn:lower-case()>>"));
    }

    /**
     * A step or a filter over an object outside the property's domain finds no values there.
     */
    @Test
    public void stepOutsideTheDomain() {
        worker.q(ctx, "ontology . \"http://a/\"; class School; class Person; class Student extends Person { school { School } };"
                + "School &s { }; Person &p { }; Student &t { school := &s };");
        // p is a Person but not a Student, so it gives no school; only t's s is returned.
        assertEquals(Arrays.asList("http://a/#s"), q("Person/school"));
        assertEquals(Arrays.asList("http://a/#t"), q("Person[school]"));
        assertEquals(Arrays.asList("http://a/#p"), q("Person[not school]"));
    }

    /**
     * An empty t-property step is data, as a full one is.
     */
    @Test
    public void emptyTPropertyStepIsData() {
        worker.q(ctx, "ontology . \"http://a/\"; class A { n { xsd:string } }; A &x { n := 'k' };");
        // The filtered set is empty, yet the result still counts as data rather than objects.
        assertFalse(worker.qValues(ctx, "A[n='none']<<n>>/n").isObject());
    }

    @Test
    public void parametersInOrder() {
        // Parameters are numbered from 0, left to right.
        Query query = ctx.createQuery("(?, ?/fn:lower-case())");
        query.setString(0, "a");
        query.setString(1, "B");
        assertEquals(Arrays.asList("a", "b"), worker.qStrings(ctx, query));
        // The parameter left unset is reported at column 5, where the ? stands.
        assertTrue(error("(1, ?)").endsWith("(at [1:5])"));
    }

    @Test
    public void unknownPrefixOrName() {
        assertTrue(error("p:x").startsWith("Unknown prefix p (at [1:1])"));
        ctx.setDefaultPrefix("http://a/");
        // The position counts within the whole text, so x in "1; x" is at column 4.
        assertEquals("Unknown name x (at [1:4])", error("1; x"));
        assertTrue(error("1 2").contains("';' expected, found '2' (at [1:3])"));
    }

    /**
     * A typed collection-wise slot given nothing still has the other arguments checked; a value
     * whose class has no type URI matches no type; containers of nothing hash and compare.
     */
    @Test
    public void valueChecks() {
        FunctionType type = FunctionType.readType(1, "0s*1i");
        // matches is expected to be false when an empty collection comes first and "x" second.
        assertFalse(type.matches(new LocalContext(new Handler(), worker), new Object[] { OntCC.newCol(), "x" }));
        assertFalse(DValue.checkValue(worker, Boolean.TRUE, worker.id("http://telnerio.org/#boolean")));
        IterContainer empty = new IterContainer(OntCC.newCol());
        // Two empty containers are equal and hash alike, so the set keeps one of them.
        assertEquals(1, new HashSet<Object>(Arrays.asList(empty, new IterContainer(OntCC.newCol()))).size());
    }

    /**
     * The old declaration applier: a class created under an existing superclass, and the object
     * that an object modifier creates.
     */
    @Test
    public void interpreterModifiers() {
        Handler handler = new Handler();
        handler.getMapping().put("", "http://a/");
        Interpreter in = new Interpreter(new LocalContext(handler, worker));
        // The ontology's URI goes in as a STRING child token.
        in.applyOntologyModifier(token(TokenType.ONT_MODIFY_INSTR, KeyWord.CREATE, null, null, null, token(TokenType.STRING, null, null, "http://a/")));
        in.applyClassModifier(token(TokenType.CLS_MODIFY_INSTR, KeyWord.CREATE, null, null, token(TokenType.CLASS_NAME, null, "http://a/", "A")));
        Token b = token(TokenType.CLASS_NAME, null, "http://a/", "B");
        // The second child, A, becomes B's superclass.
        in.applyClassModifier(token(TokenType.CLS_MODIFY_INSTR, KeyWord.CREATE, null, null, b, token(TokenType.CLASS_NAME, null, "http://a/", "A")));
        OntObject x = in.applyObjecModifier(token(TokenType.OBJ_MODIFY_INSTR, KeyWord.CREATE, null, null, token(TokenType.OBJ_NAME, null, null, "x"), b));
        assertEquals("http://a/#x", x.getFullName());
    }

    /**
     * Stores the modifier as its ordinal, or 0 when it is null, and appends the children to the
     * token's sequence in the order given.
     */
    private static Token token(TokenType type, KeyWord modifier, String prefix, String name, Token... seq) {
        Token t = new Token(type, modifier == null ? 0 : modifier.ordinal(), null);
        t.prefix = prefix;
        t.name = name;
        t.getSeq().addAll(Arrays.asList(seq));
        return t;
    }

}
