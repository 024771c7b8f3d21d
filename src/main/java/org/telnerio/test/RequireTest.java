/*
 * Checks cross-ontology requires inside a box client. generatePacks imports a fixed file and
 * exports two ontologies, each to a file named from OntologyHelper.sha of its URI. testRequire,
 * the only step main runs, requires both URIs and prints each ontology's required flag. It then
 * reads title and text values from one object of the second ontology.
 */
package org.telnerio.test;

import java.io.File;
import java.io.IOException;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class RequireTest {

    public static void generatePacks(BoxWorker worker) throws IOException {
        MVX.importFile(new File("d:\\_.mvx"), worker);
        String uri = "http://test1";
        MVX.exportOntology(worker, new File(OntologyHelper.sha(uri)+".mvx"), worker.resolve(uri), true);
        uri = "http://test2";
        MVX.exportOntology(worker, new File(OntologyHelper.sha(uri)+".mvx"), worker.resolve(uri), true);
    }

    public static void testRequire(BoxWorker worker) {
        worker.write().require("http://test1");
        worker.write().require("http://test2");
        for (int i : worker.ontologies()) {
            System.out.println(""+worker.name(i)+": "+worker.isRequired(i));
        }
        int o = worker.resolve("http://test2#test");
        // The object comes from the second ontology but the text property from the first, so these
        // reads span both required ontologies.
        for (String s : worker.strings(o, worker.resolve("http://test2#title"))) {
            System.out.println("title: "+s);
        }
        for (String s : worker.strings(o, worker.resolve("http://test1#text"))) {
            System.out.println("text: "+s);
        }
    }

    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            box.client(new BoxClient<Object>() {
                @Override
                public Object process(BoxWorker worker) throws Exception {
                    testRequire(worker);
                    return null;
                }
            });
        } finally {
            box.close();
        }
    }

}
