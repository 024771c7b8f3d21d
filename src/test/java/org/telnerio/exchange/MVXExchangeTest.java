/*
 * Exercises MVX export and import, with a StorageBox opened fresh for each test. The tests cover a
 * round trip through a byte buffer compared with MVXDump, refusal of a file that is not MVX,
 * export of a single ontology that uses another, and import of an unpacked XML file. fill builds
 * the shared data: two ontologies whose entities point at each other against the file order, plus
 * values that need escaping.
 */
package org.telnerio.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.RHelper;
import org.telnerio.exchange.mvx.Ontologies;
import org.telnerio.storage.StorageBox;

public class MVXExchangeTest {

    static final String A = "http://a.example/";
    static final String B = "http://b.example/";
    /**
     * Holds line breaks, a tab, the XML special characters, a control character, Cyrillic text and
     * a character outside the basic plane that Java keeps as a surrogate pair. All of them must
     * survive export and import.
     */
    static final String TRICKY = "\n\r\t & < > \" \u0016 Кириллица \uD83D\uDE00";
    /**
     * Holds zero, -1, the highest byte value and a value just above the lowest, which must come
     * back bit for bit.
     */
    static final byte[] BINARY = {0, -1, 127, -127};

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
     * B is created before A, so B comes first in the file although its class, object and value
     * refer to A's class, property and object: only the three passes can load it.
     */
    static void fill(BoxWorker worker) {
        BoxWriter w = worker.write();
        w.newOntology(B);
        w.newOntology(A);
        int base = w.newClass(A + "#Base");
        int derived = w.newClass(B + "#Derived");
        // The superclass is passed first, so Derived in B becomes a subclass of Base in A.
        w.addSubclass(base, derived);
        int text = w.newTProperty(A + "#text");
        w.setDomain(text, base);
        w.annotate(text, "http://example/#note", TRICKY);
        int data = w.newTProperty(A + "#data");
        // The range is a built-in type resolved by name, so data holds binary values.
        w.setRange(data, worker.resolve("http://telnerio.org/#dmapBinary"));
        int link = w.newOProperty(B + "#link");
        w.setRange(link, base);
        int target = w.newObject(A + "#target");
        w.addObjectClass(target, base);
        w.addString(target, text, "plain");
        int obj = w.newObject(B + "#obj");
        w.addObjectClass(obj, derived);
        w.addString(obj, text, TRICKY);
        w.addString(obj, text, "a\nb\r\tc");
        w.addBinary(obj, data, BINARY);
        w.addObject(obj, link, target);
    }

    @Test
    public void roundTripKeepsEntitiesAndTrickyValues() throws Exception {
        fill(worker);
        byte[] mvx = MVX.exportBuffer(worker);
        StorageBox box2 = new StorageBox();
        BoxWorker w2 = box2.work();
        try {
            MVX.importBuffer(mvx, w2);
            // Both dumps are sorted, tag-prefixed lines, so equal dumps mean equal content even if
            // ids and order differ. The checks after this one read the tricky values directly.
            assertEquals(MVXDump.dump(worker), MVXDump.dump(w2));
            int obj = w2.resolve(B + "#obj");
            assertEquals(Arrays.asList(TRICKY, "a\nb\r\tc"), Arrays.asList(w2.strings(obj, w2.resolve(A + "#text"))));
            assertArrayEquals(BINARY, w2.binaries(obj, w2.resolve(A + "#data"))[0]);
            assertEquals(TRICKY, w2.anno(w2.resolve(A + "#text"), "http://example/#note"));
            // obj is directly of class Derived only, so this holds only if the subclass link
            // survived the import.
            assertTrue(RHelper.isInstanceOf(w2, obj, w2.resolve(A + "#Base")));
            assertEquals(w2.resolve(A + "#target"), w2.objects(obj, w2.resolve(B + "#link"))[0]);
        } finally {
            w2.close();
            box2.close();
        }
    }

    @Test
    public void aFileThatIsNotMvxIsRefused() throws Exception {
        File file = File.createTempFile("not", ".mvx");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // This is plain XML, whereas an export is a zip archive, as MVXDump's unzipping shows.
            out.write("<telnerio/>".getBytes("UTF-8"));
            out.close();
            MVX.importFile(file, worker);
            fail();
        } catch (RuntimeException e) {
            assertEquals("The input file is not a MVX file", e.getMessage());
        } finally {
            file.delete();
        }
    }

    @Test
    public void exportOntologyRequiresUsedOntologiesOnlyWhenAsked() throws Exception {
        fill(worker);
        File file = File.createTempFile("onto", ".mvx");
        // The temporary file is removed at once, so the later check can show that the refused
        // export created nothing.
        file.delete();
        try {
            try {
                MVX.exportOntology(worker, file, worker.resolve(B), false);
                fail();
            } catch (IllegalStateException e) {
                assertEquals("Ontology " + B + " is using another ontology " + A, e.getMessage());
            }
            assertFalse(file.exists());
            MVX.exportOntology(worker, file, worker.resolve(B), true);
            Ontologies onts = MVX.ontologies(file);
            // Only B goes into the pack. A, which B uses, is listed as a requirement instead of
            // being copied.
            assertEquals(Collections.singletonList(B), onts.ontologies());
            assertEquals(Collections.singletonList(A), onts.requires());
        } finally {
            file.delete();
        }
    }

    @Test
    public void anXmlSchemaDoubleRangeIsImportedAsDouble() throws Exception {
        File file = File.createTempFile("double", ".xml");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The property is named without the ontology URI and ends up as A#d. Its XML Schema
            // double range must map to Box.DOUBLE_TYPE.
            out.write(("<telnerio><ontology uri=\"" + A + "\"><tproperty name=\"d\""
                    + " rangeType=\"http://www.w3.org/2001/XMLSchema#double\"/></ontology></telnerio>").getBytes("UTF-8"));
            out.close();
            MVX.importUnpackedFile(file, worker);
            assertEquals(Box.DOUBLE_TYPE, worker.name(worker.range(worker.resolve(A + "#d"))));
        } finally {
            file.delete();
        }
    }
}
