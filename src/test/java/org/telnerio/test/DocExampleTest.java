/*
 * Checks that DocExample's createLow, createMid and createHigh build the same box. Each is called
 * by reflection on its own StorageBox, and the boxes are compared as sorted MVXDump lines with
 * generated object names blanked. The persons are then read back sorted by name ignoring case.
 * read does this with Sorter, RHelper and VMap, while the High test uses a Libretto sort on the
 * lower-cased name. Both expect the same four name and age pairs.
 */
package org.telnerio.test;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.query.QContext;
import org.telnerio.exchange.MVXDump;
import org.telnerio.storage.StorageBox;

/**
 * DocExample's Low style (BoxWriter calls), Mid style (WHelper builders) and High style (Libretto)
 * build the same box.
 */
public class DocExampleTest {

    /**
     * Ontology URI; appending #Person, #name or #age gives the class and property URIs used below.
     */
    private static final String ONT = "http://person.example.com/";

    @Test
    public void lowAndMidStylesGiveTheSameBoxAndOrder() throws Exception {
        StorageBox low = new StorageBox();
        StorageBox mid = new StorageBox();
        BoxWorker lw = low.work();
        BoxWorker mw = mid.work();
        try {
            call("createLow", lw);
            call("createMid", mw);
            // Only the blanked and sorted dump lines are compared, so generated names and creation
            // order do not matter.
            assertEquals(dump(lw), dump(mw));
            // Sorted ignoring case, so the lower-case абв comes before Вася, Коля and Петя.
            List<String> expected = Arrays.asList("абв 99", "Вася 23", "Коля 30", "Петя 20");
            assertEquals(expected, read(lw));
            assertEquals(expected, read(mw));
        } finally {
            lw.close();
            // Workers are closed before their boxes.
            mw.close();
            low.close();
            mid.close();
        }
    }

    /**
     * The High style builds the box the Low style builds, and its sorted query reads it back in the
     * same order, ages as ints.
     */
    @Test
    public void highStyleGivesTheSameBoxAndOrder() throws Exception {
        StorageBox low = new StorageBox();
        StorageBox high = new StorageBox();
        BoxWorker lw = low.work();
        BoxWorker hw = high.work();
        try {
            call("createLow", lw);
            call("createHigh", hw);
            assertEquals(dump(lw), dump(hw));
            QContext ctx = new QContext();
            ctx.setDefaultPrefix(ONT);
            List<String> persons = new ArrayList<String>();
            // The default prefix lets Person and name resolve to ONT. The <<name/fn:lower-case()>>
            // sort gives the same order as Sorter.sortIgnoreCase in read.
            for (VMap v : hw.qMaps(ctx, "Person<<name/fn:lower-case()>>")) {
                persons.add(v.mString(ONT + "#name") + " " + v.mInteger(ONT + "#age"));
            }
            assertEquals(Arrays.asList("абв 99", "Вася 23", "Коля 30", "Петя 20"), persons);
        } finally {
            lw.close();
            hw.close();
            low.close();
            high.close();
        }
    }

    private static void call(String method, BoxWorker worker) throws Exception {
        // Looks up the method by name with one BoxWorker parameter. setAccessible allows calling a
        // non-public method, and invoke with null calls it as a static method.
        Method m = DocExample.class.getDeclaredMethod(method, BoxWorker.class);
        m.setAccessible(true);
        m.invoke(null, worker);
    }

    /**
     * Object names are generated, so they are blanked out (and the lines sorted again).
     */
    private static List<String> dump(BoxWorker worker) throws Exception {
        List<String> ret = new ArrayList<String>();
        for (String line : MVXDump.dump(worker)) {
            // Worked: name="_3fa0" becomes name="_".
            ret.add(line.replaceAll("name=\"_[0-9a-f]+\"", "name=\"_\""));
        }
        // The lines are sorted again because blanking names can change their order.
        Collections.sort(ret);
        return ret;
    }

    /**
     * Persons sorted by name ignoring case; name through RHelper, age through VMap.
     */
    private static List<String> read(BoxWorker worker) {
        // resolve with Entity.TPROPERTY gives the name property, and persons are sorted on it in
        // ascending order, ignoring case.
        int[] persons = Sorter.sortIgnoreCase(worker, worker.objects(worker.resolve(ONT + "#Person")), SortMode.ASC,
                worker.resolve(ONT + "#name", Entity.TPROPERTY));
        List<String> ret = new ArrayList<String>();
        for (int p : persons) {
            // Each entry is the name, a space and the age, for example "Вася 23".
            ret.add(RHelper.stringValue(worker, p, ONT + "#name") + " " + new VMap(worker, p).mInteger(ONT + "#age"));
        }
        return ret;
    }
}
