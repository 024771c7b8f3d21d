/*
 * Each test starts a local HTTP server on a port the system picks. The server serves files from a
 * temporary packs folder, chosen by the last segment of the request path. The test points the
 * telnerio.repo property at that server and user.home at a temporary home. Afterwards it restores
 * both properties and deletes the folders. The data is built first in a separate StorageBox, and
 * each ontology is exported to a pack named by OntologyHelper.sha of its URI plus .mvx. A fresh
 * box then requires the ontologies and has to fetch those packs over HTTP.
 */
package org.telnerio.box.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Requires ontologies from packs served by a local HTTP server named in the telnerio.repo
 * property; the downloads go to a temporary home folder.
 */
public class RequireRepositoryTest {

    private static final String A = "http://a.example/";
    private static final String B = "http://b.example/";

    private File packs;
    private File home;
    private String oldRepo;
    private String oldHome;
    private HttpServer server;
    /** Set to send only half of each pack, as a connection that drops. */
    private boolean cut;

    @Before
    public void serve() throws IOException {
        packs = Files.createTempDirectory("packs").toFile();
        home = Files.createTempDirectory("home").toFile();
        // Port 0 lets the system choose a free port. The chosen port is read back through
        // getAddress when telnerio.repo is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Only the name part of the request path is used, so any folder prefix in the URL
                // still maps to a file directly inside packs.
                File f = new File(packs, new File(ex.getRequestURI().getPath()).getName());
                if (f.isFile()) {
                    byte[] data = Files.readAllBytes(f.toPath());
                    // The header always announces the full length. With cut set, only half the
                    // bytes follow before the stream is closed, so the response ends short of its
                    // announced length rather than carrying an error status.
                    ex.sendResponseHeaders(200, data.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(data, 0, cut ? data.length / 2 : data.length);
                    out.close();
                } else {
                    // A length of -1 sends the 404 with no body. Any URI without a pack in packs,
                    // such as the unknown ontology in the first test, gets this reply.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            }
        });
        server.start();
        // The previous values are kept so that stop can put them back after the test.
        oldRepo = System.getProperty("telnerio.repo");
        System.setProperty("telnerio.repo", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
    }

    @After
    public void stop() {
        server.stop(0);
        System.setProperty("telnerio.repo", oldRepo);
        System.setProperty("user.home", oldHome);
        // Files are removed only one level deep. The repository folder under home is emptied and
        // deleted before home itself, so home is already empty when its turn comes.
        for (File dir : new File[]{packs, new File(home, ".telnerio-repo"), home}) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
    }

    /**
     * B's pack requires A, so requiring B loads A as well.
     */
    @Test
    public void requireLoadsPacksFromTheRepository() {
        StorageBox source = new StorageBox();
        BoxWorker w = source.work();
        try {
            BoxWriter writer = w.write();
            writer.newOntology(A);
            int cl = writer.newClass(A + "#C");
            int text = writer.newTProperty(A + "#text");
            writer.newOntology(B);
            int obj = writer.newObject(B + "#o");
            writer.addObjectClass(obj, cl);
            writer.addString(obj, text, "hello");
            // Passing true lets B be exported although it uses A's class and property. B's pack
            // then lists A as required, which is how requiring B later pulls A in.
            MVX.exportOntology(w, new File(packs, OntologyHelper.sha(A) + ".mvx"), w.resolve(A), true);
            MVX.exportOntology(w, new File(packs, OntologyHelper.sha(B) + ".mvx"), w.resolve(B), true);
        } finally {
            w.close();
            source.close();
        }

        StorageBox box = new StorageBox();
        BoxWorker worker = box.work();
        try {
            worker.write().require(B);
            // B was named directly and A was reached only through B's pack, hence the two require
            // levels.
            assertEquals(RequireLevel.DIRECT, worker.isRequired(worker.resolve(B)));
            assertEquals(RequireLevel.INDIRECT, worker.isRequired(worker.resolve(A)));
            // The value joins an object of B to a property of A, so reading it back shows that
            // both packs were loaded into the new box.
            assertEquals("hello", worker.strings(worker.resolve(B + "#o"), worker.resolve(A + "#text"))[0]);
            try {
                worker.write().require("http://unknown.example/");
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith("http://unknown.example/ is unknown ontology"));
            }
        } finally {
            worker.close();
            box.close();
        }
    }

    /**
     * A download cut short leaves the pack that an earlier require cached as it was.
     */
    @Test
    public void aCutDownloadUsesTheCachedPack() {
        StorageBox source = new StorageBox();
        BoxWorker w = source.work();
        try {
            w.write().newOntology(A);
            w.write().newClass(A + "#C");
            MVX.exportOntology(w, new File(packs, OntologyHelper.sha(A) + ".mvx"), w.resolve(A), true);
        } finally {
            w.close();
            source.close();
        }
        // The update cut = true runs only after the first pass. Pass 0 therefore downloads the
        // whole pack and pass 1 gets half of it, yet the second require must still succeed from
        // what the first pass left in the temporary home.
        for (int i = 0; i < 2; i++, cut = true) {
            StorageBox box = new StorageBox();
            BoxWorker worker = box.work();
            try {
                worker.write().require(A);
                assertEquals(RequireLevel.DIRECT, worker.isRequired(worker.resolve(A)));
            } finally {
                worker.close();
                box.close();
            }
        }
    }
}
