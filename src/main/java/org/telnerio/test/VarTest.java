/*
 * Runs one query script against a storage-backed box: a worker from the box gets a query context
 * with global variable mode and a default prefix, creates an ontology at that same address, then
 * runs a script that sets a variable and uses it inside an element literal.
 */
package org.telnerio.test;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

public class VarTest {

    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            BoxWorker worker = box.work();
            try {
                QContext ctx = new QContext();
                ctx.setGlobalVarMode(true);                
                ctx.setDefaultPrefix("http://play.telnerio.org/");
                // The ontology is created before the query is run.
                worker.write().newOntology("http://play.telnerio.org/");
                String old = "var test = \"123\";\n" +
                        "def t() { test/v:logInfo() };\n" +
                        "t();";
                String n = "require x \"http://xml.telnerio.org/\";\n" +
                        "var test=\"abc\";\n" +
                        "<a>{\"{test}\"!}</a>/v:writeHTML()/v:logInfo();";
                worker.q(ctx, "require x \"http://xml.telnerio.org/\";\n" +
                        "var test=\"abc\";\n" +
                        "<a>{\"{test}\"!}</a>/v:writeHTML()/v:logInfo();");
            } finally {
                // The nested finally blocks close the worker before the box that made it, even
                // when the query throws.
                worker.close();
            }
        } finally {
            box.close();
        }
    }
    
}
