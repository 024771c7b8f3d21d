package org.telnerio.box.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.storage.StorageBox;

public class HelpersTest {

    /**
     * FileBox declares its structure and re-lists the same files: the builders reuse what exists.
     */
    @Test
    public void buildersGetOrCreate() {
        StorageBox box = new StorageBox();
        BoxWorker worker = box.work();
        try {
            worker.write().newOntology("http://w.example/");
            for (int i = 0; i < 2; i++) {
                WHelper.ontclass(worker, "http://w.example/#R").tprop("http://w.example/#n", 1);
                WHelper.ontclass(worker, "http://w.example/#D").subclassof("http://w.example/#R")
                        .oprop("http://w.example/#list", "http://w.example/#R", null);
            }
            int o = WHelper.object(worker, "http://w.example/#o", "http://w.example/#D").id();
            assertEquals(o, WHelper.object(worker, "http://w.example/#o", "http://w.example/#D").id());
            int ont = worker.resolve("http://w.example/");
            assertEquals(2, worker.classes(ont).length);
            assertEquals(1, worker.tprops(ont).length);
            assertEquals(1, worker.classesDirect(worker.resolve("http://w.example/#D")).length);
            assertEquals(1, worker.classesDirect(o).length);
            assertEquals("1", worker.anno(worker.resolve("http://w.example/#n"), "http://telnerio.org/#maxcard"));
            assertEquals(worker.resolve("http://w.example/#D"), (int) worker.domain(worker.resolve("http://w.example/#list")));
        } finally {
            worker.close();
            box.close();
        }
    }

    @Test
    public void namesSplitAtTheFirstHash() {
        SplittedName n = NameHelper.splitName("http://x/#a#b");
        assertEquals("http://x/", n.ontology());
        assertEquals("a#b", n.local());
        assertNull(NameHelper.splitName("http://x/"));
    }

    /**
     * Dates are ISO-8601 UTC text; parse also takes the epoch millis that stored dates read back as.
     */
    @Test
    public void datesParseIsoTextAndEpochMillis() {
        Date d = new Date(1330837567089L);
        assertEquals("2012-03-04T05:06:07.089Z", DateHelper.format(d));
        assertEquals(d, DateHelper.parse("2012-03-04T05:06:07.089Z"));
        assertEquals(d, DateHelper.parse("2012-03-04T08:06:07.089+03:00"));
        assertEquals(d, DateHelper.parse("1330837567089"));
        try {
            DateHelper.parse("2012-13-45");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Bad date-time value: 2012-13-45", e.getMessage());
        }
    }
}
