/*
 * Manual check that builds a FileBox and runs one read-only client. The client prints all
 * ontologies, every Root's name, and the name, full name and listing of one root, then the box is
 * closed.
 */
package org.telnerio.filebox.test;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.filebox.FileBox;

public class FileBoxTest {

    public static void main(String[] argv) throws UnsupportedEncodingException {

        // Prints the URL-encoded sample Windows path, d%3A%5C123%5Cggg, which is the form object
        // names take.
        System.out.println(URLEncoder.encode("d:\\123\\ggg", "utf-8"));

        final Box box = new FileBox();

        try {

            box.clientRO(new BoxClient<Void>() {
                @Override
                public Void process(BoxWorker worker) throws Exception {
                    QContext ctx = new QContext();
                    worker.q(ctx, "prefix f '" + FileBox.ONT + "';");
                    // FileBox.ONT + "q" matches the ontology the constructor builds for a root
                    // that reduces to "q", such as drive Q:\.
                    worker.q(ctx, "prefix q '" + FileBox.ONT + "q';");

                    System.out.println("Ontologies:");
                    for (String s : worker.qStrings(ctx, "fn:get-ontologies()<<.>>;")) {
                        System.out.println(s);
                    }

                    System.out.println("Roots:");
                    for (String s : worker.qStrings(ctx, "f:Root<<f:name>>;")) {
                        System.out.println(s);
                    }

                    System.out.println("q: root name: " + worker.qString(ctx, "&q:root/f:name;"));
                    System.out.println("q: root full name: " + worker.qString(ctx, "&q:root/f:fullName;"));
                    for (String s : worker.qStrings(ctx, "&q:root/f:list/f:name;")) {
                        System.out.println(s);
                    }

                    System.out.println("q: objects: " + worker.qStrings(ctx, "&q:*"));


                    return null;
                }
            });

        } finally {
            // Runs whether or not the client throws, so storage is always released.
            box.close();
        }

    }

}
