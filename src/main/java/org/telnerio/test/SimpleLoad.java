/*
 * Round-trips data through an MVX file. It builds an ontology with one text property annotated
 * maxcard 3, and one object carrying two annotations and two string values, all holding tabs, line
 * breaks and non-ASCII letters, one of each also a control character. It exports to a file,
 * deletes all data, imports the file back, prints each value and annotation of the objects listed
 * for the ontology, and exports again to a second file. The two files and the printed text show
 * what survived.
 */
package org.telnerio.test;

import java.io.File;
import java.io.IOException;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.DeleteHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class SimpleLoad {
    public static void main(String[] args) throws IOException {
        {
            Box box = new StorageBox();
            try {
                box.client(new BoxClient<Object>() {
                    @Override
                    public Object process(BoxWorker worker) throws Exception {
                        BoxWriter writer = worker.write();
                        int ont = writer.newOntology("http://123");
                        int tprop = writer.newTProperty(worker.name(ont,"tprop"));
                        writer.annotate(tprop, "http://telnerio.org/#maxcard", "3");
                        int obj = writer.newObject(writer.newName(ont));
                        writer.annotate(obj,"http://4444#1","\n\r\t123абв");
                        writer.annotate(obj,"http://4444#2","\u0016\n\r\t123абв");
                        writer.addString(obj,tprop,"\n\r\t123абв");
                        writer.addString(obj,tprop,"\u0016\n\r\t123абв");

                        MVX.exportFile(new File("d:\\123.mvx"), worker);
                        // The import goes into an emptied store, so everything printed below came
                        // from the file.
                        DeleteHelper.deleteAllData(worker);
                        MVX.importFile(new File("d:\\123.mvx"), worker);

                        for (int o : worker.objects(worker.id("http://123"))) {
                            for (String s : worker.strings(o, worker.id("http://123#tprop"))) {
                                System.out.println(s);
                            }
                            for (String k : worker.annames(o)) {
                                System.out.println(k+"->"+worker.anno(o,k));
                            }
                        }

                        MVX.exportFile(new File("d:\\124.mvx"), worker);
                        return null;
                    }
                });
            } finally {
                box.close();
            }
        }
    }
}
