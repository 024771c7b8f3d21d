/*
 * Exposes the local file system as an ontology store. The constructor gives storage a client that
 * defines the Resource, File, Dir and Root classes under ONT. The same client creates one ontology
 * and one Root object for each file-system root and records each root's File in roots. Workers
 * from work and workRO are read-only FileWorker wrappers around a storage worker, and autocommit
 * and listeners throw. Object names hold a URL-encoded absolute path after '#', so encodePath and
 * decodePath must stay inverse for FileWorker to map names back to files.
 */
package org.telnerio.filebox;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.base.BaseBox;
import org.telnerio.box.helper.WHelper;
import org.telnerio.storage.StorageBox;

public class FileBox extends BaseBox {

    /**
     * Base IRI for the class ontology; root ontologies append an encoded root name directly after
     * it, with no separator.
     */
    public static final String ONT = "http://filebox.telnerio.org/";

    protected final StorageBox storage = new StorageBox();

    public static final String RESOURCE_CLASS = ONT + "#Resource";
    private static final String NAME_PROP = ONT + "#name";
    private static final String FULL_NAME_PROP = ONT + "#fullName";
    private static final String FILE_CLASS = ONT + "#File";
    private static final String DIR_CLASS = ONT + "#Dir";
    public static final String LIST_PROP = ONT + "#list";
    private static final String ROOT_CLASS = ONT + "#Root";

    /**
     * Maps a Root object's full name, e.g. ONT + "c#root", to its File; FileWorker looks roots up
     * here because their local name "root" holds no path.
     */
    public Map<String, File> roots = new HashMap<String, File>();

    public FileBox() {
        storage.client(new BoxClient<Object>() {
            @Override
            public Object process(BoxWorker worker) throws Exception {
                BoxWriter writer = worker.write();
                writer.newOntology(ONT);
                WHelper.ontclass(worker, RESOURCE_CLASS)
                        .tprop(NAME_PROP, 1)
                        .tprop(FULL_NAME_PROP, 1);
                WHelper.ontclass(worker, FILE_CLASS)
                        .subclassof(RESOURCE_CLASS);
                WHelper.ontclass(worker, DIR_CLASS)
                        .subclassof(RESOURCE_CLASS)
                        .oprop(LIST_PROP, RESOURCE_CLASS, null);
                WHelper.ontclass(worker, ROOT_CLASS)
                        .subclassof(DIR_CLASS);
                for (File r : File.listRoots()) {
                    String d = r.getAbsolutePath();
                    System.out.println("root found: " + d);
                    // Reduces "C:\" to "C" and "/" to "root"; after lowercasing and encoding, the
                    // ontology becomes ONT + "c" or ONT + "root", and the Root object ONT +
                    // "c#root".
                    if (d.endsWith(":\\")) {
                        d = d.substring(0, d.length() - 2);
                    } else if (d.equals("/")) {
                        d = "root";
                    }
                    String ont = ONT + encodePath(d.toLowerCase());
                    System.out.println("\t" + ont);
                    writer.newOntology(ont);
                    String rootName = ont + "#root";
                    WHelper.object(worker, rootName, FileBox.ROOT_CLASS);
                    roots.put(rootName, r);
                }
                return null;
            }
        });
    }

    /**
     * Names the object in ontology ont after its encoded absolute path, e.g. "C:\a b" becomes
     * "C%3A%5Ca+b", and returns the id of a Dir or File object; any other kind of entry throws
     * IllegalArgumentException, which ovaluesForObject catches to skip that entry.
     */
    protected static int makeFile(BoxWorker worker, File file, int ont) {
        String name = worker.name(ont) + '#' + encodePath(file.getAbsolutePath());
        if (file.isDirectory()) {
            return WHelper.object(worker, name, DIR_CLASS).id();
        } else if (file.isFile()) {
            return WHelper.object(worker, name, FILE_CLASS).id();
        } else throw new IllegalArgumentException("Unknown file type " + file);
    }

    /**
     * UTF-8 is always available in Java, so the checked exception is only wrapped and never
     * expected.
     */
    protected static String encodePath(String path) {
        try {
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String decodePath(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public BoxWorker work() {
        // Plain work hands out the same read-only worker as workRO.
        return workRO();
    }

    @Override
    public BoxWorker workRO() {
        return new FileWorker(this, storage.work());
    }

    @Override
    public BoxWorker workAutocommit() {
        throw new UnsupportedOperationException("Autocommit is not supported");
    }

    @Override
    public void close() {
        storage.close();
    }

    @Override
    public BoxListenerManager getListenerManager() {
        throw new UnsupportedOperationException("Listeners are not supported");
    }
}
