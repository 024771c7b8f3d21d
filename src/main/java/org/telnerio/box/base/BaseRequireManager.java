/*
 * Supplies a required ontology by downloading a one-ontology MVX pack from baseURI, named by the
 * SHA hash of the ontology URI, into a cache folder under the user's home, then importing it into
 * the worker. If the download fails, a copy cached by an earlier run is used. When there is none,
 * or the URI is in the exception set, the parent manager, if set, is asked. Dependencies met
 * during import go back to the caller's SubRequireLoader.
 */
package org.telnerio.box.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;
import org.telnerio.exchange.MVX;
import org.telnerio.exchange.mvx.Ontologies;
import org.telnerio.exchange.mvx.OntologyProcessor;

public class BaseRequireManager implements RequireManager {

    private static final Logger logger = Logger.getLogger(BaseRequireManager.class.getName());
    private final String baseURI;
    /**
     * URIs this manager never fetches: loadRemote returns false for them at once, leaving them to
     * the parent.
     */
    private final Set<String> exception;
    private final RequireManager parentManager;
    
    public BaseRequireManager(String baseURI, RequireManager parentManager, String... exc) {
        this.baseURI = baseURI;
        this.parentManager = parentManager;
        exception = new HashSet<>(Arrays.asList(exc));
    }

    public static String sha(String uri) {
        try {
            MessageDigest m = MessageDigest.getInstance("SHA");
            m.update(uri.getBytes("UTF-8"));

            // "SHA" selects SHA-1 over the URI's UTF-8 bytes, printed as unsigned hex; BigInteger
            // drops leading zeros, so a digest starting with a zero byte gives fewer than 40
            // digits. The result names both the remote and the cached file.
            return new BigInteger(1, m.digest()).toString(16);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private boolean loadRemote(BoxWorker worker, final SubRequireLoader loader, final String uri) {
        if (exception.contains(uri)) {
            return false;
        }
        String localName = sha(uri) + ".mvx";
        String remoteName = baseURI + localName;
        // The cache folder is created if absent, and a pack cached by an earlier run stays there.
        File dir = new File(System.getProperty("user.home"), ".telnerio-repo");
        dir.mkdirs();
        File localFile = new File(dir, localName);
        // The download goes to a part file that replaces the cached pack only when it is complete.
        File partFile = new File(dir, localName + ".part");
        try {
            
            logger.info("Loading required " + uri + " from " + remoteName);
            URLConnection connection = new URL(remoteName).openConnection();
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buf = new byte[10000];
                    while (true) {
                        int read = in.read(buf);
                        if (read == -1) {
                            break;
                        }
                        out.write(buf, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // A connection closed early can end the stream without an error.
            if (connection.getContentLengthLong() != -1 && connection.getContentLengthLong() != partFile.length()) {
                throw new IOException("Download cut short");
            }
            Files.move(partFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            
        } catch (Exception e) {
            logger.warning("Loading required " + uri + " failed: " + e);
            partFile.delete();
        }
        
        if (!localFile.exists()) {
            return false;
        }
        logger.info("Using " + localFile + " for " + uri);
        try {
            Ontologies list = MVX.ontologies(localFile);
            List<String> onts = list.ontologies();
            // A pack must hold exactly the one ontology asked for; a wrong pack throws instead of
            // returning false, so the parent is not tried.
            if (onts.size() != 1) {
                throw new IllegalStateException("RepoMVX must contain only one ontology (" + onts.size() + " actually, " + remoteName + ")");
            }
            if (!uri.equals(onts.get(0))) {
                throw new IllegalStateException("RepoMVX must contain " + uri + " ontology (" + onts.get(0) + " actually, " + remoteName + ")");
            }
            // During import each nested requirement is handed to the loader, and any preloaded
            // ontology other than uri is refused.
            MVX.importFile(localFile, worker, new OntologyProcessor() {
                @Override
                public void loadRequired(BoxWorker worker, String u) {
                    loader.require(u);
                }

                @Override
                public void preloadOntology(org.telnerio.box.BoxWorker worker, String u) {
                    if (!uri.equals(u)) {
                        throw new IllegalStateException("Strange ontology " + u);
                    }
                }
            });
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean loadRequired(BoxWorker worker, final SubRequireLoader loader, final String uri) {
        // The parent is asked only when this manager returns false and a parent is set; an
        // exception from loadRemote skips the parent.
        return loadRemote(worker, loader, uri) || (parentManager!=null && parentManager.loadRequired(worker, loader, uri)) ;
    }
}
