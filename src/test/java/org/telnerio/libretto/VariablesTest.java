/*
 * Runs Libretto queries through a BoxWorker on a new StorageBox to check global variables,
 * functions defined with def, require, XML literals and the error for an unknown function. Each
 * test gets its own box, worker and QContext from open, and close releases them again.
 */
package org.telnerio.libretto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

/**
 * Variables, user functions, require and XML literals.
 */
public class VariablesTest {

    private StorageBox box;
    private BoxWorker worker;
    private QContext ctx;

    @Before
    public void open() {
        box = new StorageBox();
        worker = box.work();
        ctx = new QContext();
        // Global variable mode keeps a var declared in one q call visible to later calls on ctx,
        // which globalVariablesAndDefs depends on.
        ctx.setGlobalVarMode(true);
    }

    @After
    public void close() {
        // The worker is closed before the box it was taken from.
        worker.close();
        box.close();
    }

    /**
     * VarTest: the element of an interpolated global variable, as HTML through logInfo.
     */
    @Test
    public void xmlLiteralToHTML() {
        StringWriter out = new StringWriter();
        // logInfo writes through this writer, so out holds the logged HTML for the first
        // assertion.
        ctx.setPrintWriter(new PrintWriter(out, true));
        ctx.setDefaultPrefix("http://play.telnerio.org/");
        // The require binds the prefix x, which is checked on ctx afterwards, and {"{test}"!} puts
        // the value of test into the element text.
        worker.q(ctx, "require x \"http://xml.telnerio.org/\";\n" +
                "var test=\"abc\";\n" +
                "<a>{\"{test}\"!}</a>/v:writeHTML()/v:logInfo();");
        assertEquals("<a>abc</a>", out.toString().trim());
        assertEquals("http://xml.telnerio.org/", ctx.getPrefixes().get("x"));
        // Worked: test/fn:count() is 1, giving t1; the '<' in the attribute is escaped as &lt; and
        // the empty b is written as <b></b>.
        assertEquals(Arrays.asList("<p k=\"&lt;\"><b></b>t1</p>"),
                worker.qStrings(ctx, "<p k='<'><b/>t{test/fn:count()}</p>/v:writeHTML()"));
    }

    @Test
    public void globalVariablesAndDefs() {
        worker.q(ctx, "var x = 5;");
        assertEquals(Integer.valueOf(6), worker.qValues(ctx, "x+1").integer());
        assertEquals(Integer.valueOf(5), ctx.getGlobalVar(worker, "x").integer());
        worker.q(ctx, "def inc(a) { var b = a + x; return b; 0 };");
        // Worked with x = 5: (2, 3) gives arguments 3 and 4, so inc returns 8 and 9; return b ends
        // inc before the trailing 0.
        assertEquals(Arrays.asList(8, 9), worker.qValues(ctx, "(2, 3)/inc(. + 1)").integers());
        // break 'y' leaves first() before 'z' is reached.
        assertEquals(Arrays.asList("y"), worker.qStrings(ctx, "def first() { break 'y'; 'z' }; first()"));
    }

    @Test
    public void unknownFunctionOrVariable() {
        ctx.setDefaultPrefix("http://play.telnerio.org/");
        try {
            worker.q(ctx, "var x = 1;\n  nope(x)");
            fail();
        } catch (RuntimeException e) {
            // [2:3] is the second query line, third column, where nope starts after two spaces.
            assertEquals("Unknown function nope (at [2:3])", e.getMessage());
        }
    }

}
