/*
 * Fills a fresh box with an ontology, classes, a property, objects and a value, and exports it. It
 * then wipes the box with DeleteHelper.deleteAllData and imports the export again. The wiped box
 * must be back to a new box's ontology list, and the re-import must give the same MVXDump lines as
 * before.
 */
package org.telnerio.box.helper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.exchange.MVX;
import org.telnerio.exchange.MVXDump;
import org.telnerio.storage.StorageBox;

public class DeleteHelperTest {

    @Test
    public void deleteAllDataLeavesABoxTheSameFileImportsInto() throws Exception {
        StorageBox box = new StorageBox();
        BoxWorker worker = box.work();
        try {
            // Whatever ontologies a new box already holds are the state the wipe must return to.
            List<String> empty = names(worker);
            worker.write().newLWObject();
            int ont = worker.write().newOntology("http://d.example/");
            WHelper.ontclass(worker, "http://d.example/#C").tprop("http://d.example/#p", 2);
            WHelper.ontclass(worker, "http://d.example/#D").subclassof("http://d.example/#C");
            WHelper.object(worker, ont, "http://d.example/#D").addString("http://d.example/#p", "v");
            byte[] mvx = MVX.exportBuffer(worker);
            List<String> before = MVXDump.dump(worker);

            DeleteHelper.deleteAllData(worker);
            assertEquals(empty, names(worker));
            assertEquals(0, worker.objects(worker.resolve("|")).length);

            // Importing into the wiped box must recreate everything, so nothing the wipe left
            // behind may clash with the file.
            MVX.importBuffer(mvx, worker);
            assertEquals(before, MVXDump.dump(worker));
        } finally {
            worker.close();
            box.close();
        }
    }

    private static List<String> names(BoxWorker worker) {
        List<String> ret = new ArrayList<String>();
        for (int ont : worker.ontologies()) {
            ret.add(worker.name(ont));
        }
        return ret;
    }
}
