package org.telnerio.libretto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.CharArrayReader;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.OntObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.box2model.BoxConnection;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.exchange.MVX;
import org.telnerio.exchange.MVXDump;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.debug.Debug;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.getchar.CharStream;
import org.telnerio.libretto.parser.LQuery;
import org.telnerio.libretto.parser.Parser;
import org.telnerio.libretto.parser.TokenType;
import org.telnerio.storage.StorageBox;

/**
 * The Handler calls of the Debug driver: programs from a reader, prepared LQuerys, SQL
 * translation and box2libretto.
 */
public class HandlerTest {

    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String ZONE = " CREATE TABLE `ZONE` (`ZONEID` INTEGER); INSERT INTO `ZONE` (ZONEID) VALUES (100);";

    private final List<BoxWorker> workers = new ArrayList<BoxWorker>();
    private Handler handler;
    private BoxWorker worker;
    private LocalContext lc;

    @Before
    public void open() {
        handler = new Handler();
        worker = newWorker();
        lc = new LocalContext(handler, worker);
    }

    @After
    public void close() {
        for (BoxWorker w : workers) w.close();
    }

    private BoxWorker newWorker() {
        BoxWorker w = new StorageBox().work();
        workers.add(w);
        return w;
    }

    /**
     * Debug's EXECUTE_PROG: a file padded with '\0', one result per statement beside the parsed
     * statement in Debug.progseq.
     */
    @Test
    public void programWithDebug() {
        char[] text = Arrays.copyOf("ontology . \"http://a/\";\nclass A;\nA &x { };\n&x".toCharArray(), 1000);
        Handler.DEBUG = true;
        try {
            List<Collection> res = new ArrayList<Collection>(handler.execute(lc, new CharArrayReader(text)));
            assertEquals(4, res.size());
            assertEquals(4, Debug.progseq.size());
            assertEquals(TokenType.OBJ_MODIFY_INSTR, Debug.progseq.get(2).type);
            assertNull(res.get(1));
            assertEquals(Arrays.asList(ObjectId.newId(worker, worker.id("http://a/#x"))), res.get(3));
        } finally {
            Handler.DEBUG = false;
        }
    }

    /**
     * Debug's program reader gives the file's text and nothing after it.
     */
    @Test
    public void debugReadsTheWholeFile() throws Exception {
        File file = File.createTempFile("qtie", ".ltt");
        file.deleteOnExit();
        Files.write(file.toPath(), "(1+2)".getBytes("UTF-8"));
        Method chr = Debug.class.getDeclaredMethod("chr", String.class);
        chr.setAccessible(true);
        char[] buffer = new char[10];
        assertEquals("(1+2)", new String(buffer, 0, ((Reader) chr.invoke(null, file.getPath())).read(buffer)));
    }

    /**
     * Debug's QUERY_AND_QUESTIONS: a query applied to the result of `*, parameters "0".."9", and a
     * query read from a CharStream.
     */
    @Test
    public void preparedQuery() {
        handler.execute(lc, "ontology . \"http://a/\"; class A { n { xsd:string } }; class B; A &x { n := 'k' }");
        Collection ontology = handler.query(lc, "`*;");
        assertEquals(Arrays.asList(OntologyId.newId(worker.id("http://a/"))), ontology);
        LQuery classes = handler.createQuery(lc, "fn:get-all-classes();");
        assertEquals(Arrays.asList(ClassId.newId(worker.id("http://a/#A")), ClassId.newId(worker.id("http://a/#B"))),
                classes.execute(ontology));
        // quoted by ModelFuncs, then turned back by LQuery.convertTokens
        ClassId b = ClassId.newId(worker.id("http://a/#B"));
        assertEquals(Arrays.asList(b), handler.createQuery(lc, ".").execute(b));
        LQuery param = handler.createQuery(lc, "A[n=?]");
        param.setString(0, "k");
        assertEquals(1, param.execute().size());
        param.setString(0, "m");
        assertEquals(0, param.execute().size());
        CharStream in = CharStream.createCharStream();
        in.rewindString("A");
        assertEquals(Arrays.asList(id("x")), new LQuery(new Parser(lc.vars), new Interp(lc), in).execute());
    }

    /**
     * Debug's QUERY_AND_QUESTIONS: model objects are the box objects they stand for.
     */
    @Test
    public void modelObjectsAsInput() {
        handler.execute(lc, "ontology . \"http://a/\"; class A { tr { A } }; A &z { }; A &y { tr := &z }; A &x { tr := &y }");
        BoxConnection con = new BoxConnection(worker);
        OntObject x = con.getOntObjectByFullName("http://a/#x");
        List<ObjectId> all = Arrays.asList(id("x"), id("y"), id("z"));
        LQuery q = handler.createQuery(lc, "tr*");
        assertEquals(all, q.execute(x));
        assertEquals(all, q.execute1(x));
        OntCollection two = OntCC.singleton(x);
        two.addAllTyped(con.getOntObjectByFullName("http://a/#z"));
        assertEquals(Arrays.asList(id("x"), id("y"), id("z"), id("z")), q.execute(two));
    }

    private ObjectId id(String local) {
        return ObjectId.newId(worker, worker.id("http://a/#" + local));
    }

    /**
     * Debug's SQL2PATH, and a comment closed after two asterisks, a fraction below one and a
     * first column that is NULL.
     */
    @Test
    public void sql2path() {
        StringWriter out = new StringWriter();
        handler.sql2path(new StringReader(ZONE), out, "http://sql2path");
        assertEquals("create : {\"http://sql2path\"}\n::d {\"" + XSD + "\"}\n\n"
                + "create @zone\n{\n\tzone_zoneid {d:integer}\n}\n\n"
                + "create &zone_obj_1 {\n\t@zone,\n\n\tzone_zoneid := 100\n}\n\n", out.toString());
        out = new StringWriter();
        handler.sql2path(new StringReader("/* t **/ CREATE TABLE `T` (`A` INTEGER, `B` FLOAT); INSERT INTO `T` (A, B) VALUES (NULL, 0.5);"), out, "http://s");
        assertTrue(out.toString().endsWith("create &t_obj_1 {\n\t@t,\n\n\tt_b := 0.5\n}\n\n"));
    }

    /**
     * Debug's SQL2TELNERIO on a new box: the XML Schema types of two tables, with a column of
     * each SQL type, become the box's own; the values are queried and the MVX export loads back.
     */
    @Test
    public void sql2ontobox() throws Exception {
        handler.sql2ontobox(worker, new StringReader(ZONE + " CREATE TABLE `B` (`I` SMALLINT, `F` FLOAT, `S` VARCHAR(9), `D` DATETIME,"
                + " `X` BLOB, `Y` LONGBLOB); INSERT INTO `B` (I, F, S, D, X, Y) VALUES (1, 2.5, 's', 'd', 0xab, NULL); COMMIT;"), "http://sql");
        handler.getMapping().put("", "http://sql");
        assertEquals(Arrays.asList(101, 2, 3.5, "s", "d", "0xab"),
                handler.query(lc, "(zone/zone_zoneid + 1, b/b_i + 1, b/b_f + 1, b/b_s, b/b_d, b/b_x)"));
        BoxWorker copy = newWorker();
        MVX.importBuffer(MVX.exportBuffer(worker), copy);
        assertEquals(MVXDump.dump(worker), MVXDump.dump(copy));
    }

    /**
     * DocExample's statements, written out and run on an empty box, build the same box; so do
     * subclasses, object values and several classes of an object.
     */
    @Test
    public void box2librettoRoundTrip() throws Exception {
        worker.q(new QContext(), "ontology . \"http://person.example.com/\";"
                + "class Person { name[,1] { xsd:string }, age[,1] { xsd:int } };");
        QContext ctx = new QContext();
        ctx.setDefaultPrefix("http://person.example.com/");
        Query q = ctx.createQuery("Person &_ { name := ?, age := ? };");
        String[] names = { "Bob \"B\"\\", "alice", "Carl" };
        for (int i = 0; i < names.length; i++) {
            q.setString(0, names[i]);
            q.setInt(1, i - 1);
            worker.q(ctx, q);
        }
        worker.q(ctx, "ontology p \"http://b/\"; class p:A extends Person { p:f[0,] { Person }, p:t { xsd:string } };"
                + "class p:C; p:A &p:x { p:t := ('x', 'y'), p:f := (Person[age=0], Person[age=1]) }; p:C &p:x { }");
        StringWriter out = new StringWriter();
        handler.box2libretto(worker, out);
        BoxWorker copy = newWorker();
        handler.execute(new LocalContext(new Handler(), copy), out.toString());
        assertEquals(MVXDump.dump(worker), MVXDump.dump(copy));
    }

    /**
     * Objects whose local names the lexer does not read are left out, with the values that name
     * them; the rest of the box loads back the same.
     */
    @Test
    public void box2librettoLeavesOutUnreadableNames() throws Exception {
        worker.q(new QContext(), "ontology . \"http://b/\"; class A { f[0,] { A } }; A &ok { }; &ok { f := &ok }");
        List<String> expected = MVXDump.dump(worker);
        int a = worker.id("http://b/#A"), f = worker.id("http://b/#f"), ok = worker.id("http://b/#ok");
        for (String name : new String[] { "a.b", "x y", "123", "_" }) {
            int o = worker.write().newObject("http://b/#" + name);
            worker.write().addObjectClass(o, a);
            worker.write().addObject(o, f, ok);
            worker.write().addObject(ok, f, o);
        }
        StringWriter out = new StringWriter();
        handler.box2libretto(worker, out);
        BoxWorker copy = newWorker();
        handler.execute(new LocalContext(new Handler(), copy), out.toString());
        assertEquals(expected, MVXDump.dump(copy));
    }

}
