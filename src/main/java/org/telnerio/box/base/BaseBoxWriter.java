/*
 * Base writer that puts shared checks in front of storage hooks that subclasses implement. The
 * create, rename, delete, domain, range and removeValue calls refuse names whose ontology is
 * read-only, then pick a hook by the entity kind the worker reports. The typed add methods turn
 * their value into text (Base64, decimal, DateHelper form, true or false), or read it whole from a
 * file, reader or stream, and end in the indexed addString overload. require loads an ontology
 * and, through the box's require manager, everything it depends on, marking the top one DIRECT and
 * the ones pulled in INDIRECT.
 */
package org.telnerio.box.base;

import com.teacode.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.RequireManager;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;

public abstract class BaseBoxWriter implements BoxWriter {


    private static Logger logger = Logger.getLogger(BaseBoxWriter.class.getName());
    protected BaseBoxWorker worker;

    protected BaseBoxWriter(BaseBoxWorker worker) {
        this.worker = worker;
    }

    /**
     * Set only while require runs and cleared in its finally block, so a failed require does not
     * leave it set. Nested loads must come in through the loader callback in subRequire, not by
     * calling require again.
     */
    public boolean requireWorked = false;

    @Override
    public void require(String uri) {
        if (requireWorked) {
            throw new IllegalStateException("Require is working already (use subrequire)");
        }
        requireWorked = true;
        
        try {
            // subRequire returns false when there is nothing to mark (the fixed root ontology, or
            // one already required DIRECT), so only fresh loads and ontologies held at another
            // level get the DIRECT annotation.
            if (subRequire(uri, Collections.<String>emptyList())) {
                worker.write().annotate(worker.resolve(uri, Entity.ONTOLOGY), "http://telnerio.org/#required", RequireLevel.DIRECT.name());
            }
        } finally {
            requireWorked = false;
        }
    }

    private boolean subRequire(String uri, List<String> required) {
        // required is the chain of URIs that led here, so meeting uri in it again means a cycle:
        // for chain [A, B] and uri A the message reads A -> B -> A.
        if (required.contains(uri)) {
            StringBuilder sb = new StringBuilder();
            for (String s : required) {
                sb.append(s).append(" -> ");
            }
            sb.append(uri);
            throw new IllegalStateException("Require infinite loop detected: " + sb);
        }
        Integer id = worker.id(uri);
        if ("http://telnerio.org/".equals(uri)) {
            return false;
        }
        // Any kind other than ONTOLOGY sends the URI to the require manager to be loaded.
        if (worker.entity(uri) != Entity.ONTOLOGY) {

            // Each level gets its own copy of the chain with uri appended; copying also matters
            // because require starts from Collections.emptyList, which cannot be added to.
            final List<String> r = new ArrayList<String>(required);
            r.add(uri);
            // The manager calls back require for each dependency it meets while loading uri. Each
            // dependency is checked against the longer chain r and marked INDIRECT only when
            // subRequire returns true, so one already required DIRECT keeps that level.
            if (!worker.box.manager.loadRequired(worker, new RequireManager.SubRequireLoader() {
                @Override
                public void require(String uri) {
                    if (subRequire(uri, r)) {
                        BaseBoxWriter.this.worker.write().annotate(BaseBoxWriter.this.worker.resolve(uri, Entity.ONTOLOGY), "http://telnerio.org/#required", RequireLevel.INDIRECT.name());
                    }
                }

            }, uri)) {
                throw new IllegalArgumentException(uri + " is unknown ontology");
            }
        } else if (RequireLevel.DIRECT == worker.isRequired(id)) {
            return false;
        } else {
            // An ontology present with no required level was made in this box, and loading over it
            // is refused.
            if (worker.isRequired(id) == null) {
                throw new IllegalArgumentException(uri + " cannot be required because it already exists as user created");
            }
        }
        // Reached after a fresh load or for an ontology required at a level other than DIRECT,
        // such as INDIRECT, so the caller writes the new level.
        return true;
    }

    /**
     * A name is read-only when the worker knows an id for its ontology part and that ontology is
     * either required at any level or the fixed root ontology. Names for which splitName returns
     * null, and ontologies with no id yet, pass, which is what lets new ontologies and their
     * members be created.
     */
    public void assertNotReadOnly(String uri) {
        SplittedName splittedName = NameHelper.splitName(uri);
        if (splittedName != null) {
            String ont = splittedName.ontology();
            Integer id = worker.id(ont);
            if (id != null && (worker.isRequired(id) != null || ont.equals("http://telnerio.org/"))) {
                throw new IllegalArgumentException(ont + " is read-only");
            }
        }
    }

    public void assertNotReadOnly(int id) {
        assertNotReadOnly(worker.name(id));
    }

    /**
     * Create hooks run only after the public wrapper has passed the read-only check; the int they
     * return goes straight back to the caller.
     */
    protected abstract int createOntology(String uri);

    @Override
    public int newOntology(String uri) {
        assertNotReadOnly(uri);
        return createOntology(uri);
    }

    protected abstract int createClass(String fn);

    @Override
    public int newClass(String fn) {
        assertNotReadOnly(fn);
        return createClass(fn);
    }

    protected abstract int createObject(String fn);

    @Override
    public int newObject(String fn) {
        assertNotReadOnly(fn);
        return createObject(fn);
    }

    /**
     * The name comes from newName on the ontology id that worker.resolve returns for "|", so the
     * object gets a random local part and passes the read-only check in both newName and
     * newObject.
     */
    @Override
    public int newLWObject() {
        return newObject(newName(worker.resolve("|")));
    }

    protected abstract int createOProperty(String fn);

    @Override
    public int newOProperty(String fn) {
        assertNotReadOnly(fn);
        return createOProperty(fn);
    }

    protected abstract int createTProperty(String fn);

    @Override
    public int newTProperty(String fn) {
        assertNotReadOnly(fn);
        return createTProperty(fn);
    }

    protected abstract int createType(String fn);

    @Override
    public int newType(String fn) {
        assertNotReadOnly(fn);
        return createType(fn);
    }

    @Override
    public String newName(int ont) {
        String ontURI = worker.name(ont);
        assertNotReadOnly(ontURI);
        // The local part is "_" plus a random UUID with its dashes removed, 32 hex digits, so an
        // ontology named O yields O#_ followed by those digits.
        return ontURI + "#_" + UUID.randomUUID().toString().replace("-", "");
    }

    protected abstract void domainForTProperty(int prop, Integer domain);

    protected abstract void domainForOProperty(int prop, Integer domain);

    @Override
    public void setDomain(int prop, Integer domain) {
        // The property's kind is looked up before the read-only check; any kind other than
        // TPROPERTY goes to the object-property hook, and a null domain is passed through
        // unchanged. setRange follows the same pattern.
        Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
        assertNotReadOnly(prop);
        if (e == Entity.TPROPERTY) {
            domainForTProperty(prop, domain);
        } else {
            domainForOProperty(prop, domain);
        }
    }

    protected abstract void rangeForTProperty(int prop, Integer range);

    protected abstract void rangeForOProperty(int prop, Integer range);

    @Override
    public void setRange(int prop, Integer range) {
        Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
        assertNotReadOnly(prop);
        if (e == Entity.TPROPERTY) {
            rangeForTProperty(prop, range);
        } else {
            rangeForOProperty(prop, range);
        }
    }

    protected abstract void removeValueForTProperty(int object, int prop, int index);

    protected abstract void removeValueForOProperty(int object, int prop, int index);

    @Override
    public void removeValue(int object, int prop, int index) {
        // The object must be an ONTOBJECT, and it is the object's ontology, not the property's,
        // that is checked for read-only.
        worker.extractEntity(object, Entity.ONTOBJECT);
        assertNotReadOnly(object);
        Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
        if (e == Entity.TPROPERTY) {
            removeValueForTProperty(object, prop, index);
        } else {
            removeValueForOProperty(object, prop, index);
        }
    }

    @Override
    public void removeValues(int object, int prop) {
        // Counts values with strings for a text property and objects for an object property, then
        // removes from the last index down so each removal leaves the indexes still to come in
        // place: with 3 values it removes 2, then 1, then 0. With no values nothing runs, not even
        // the read-only check.
        Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
        if (e == Entity.TPROPERTY) {
            int tsize = worker.strings(object, prop).length;
            for (int t = 0; t < tsize; t++) {
                removeValue(object, prop, tsize - t - 1);
            }
        } else {
            int tsize = worker.objects(object, prop).length;
            for (int t = 0; t < tsize; t++) {
                removeValue(object, prop, tsize - t - 1);
            }
        }


    }

    @Override
    public void removeValues(int object) {
        for (int oprop : worker.oprops(object)) {
            removeValues(object, oprop);
        }
        for (int tprop : worker.tprops(object)) {
            removeValues(object, tprop);
        }
    }

    protected abstract void deleteForType(int id);

    protected abstract void deleteForClass(int id);

    protected abstract void deleteForObject(int id);

    protected abstract void deleteForOntology(int id);

    protected abstract void deleteForOProperty(int id);

    protected abstract void deleteForTProperty(int id);

    @Override
    public void delete(int id) {
        Entity e = worker.extractEntity(id);
        assertNotReadOnly(id);
        // A kind outside the six cases reaches the default branch and throws.
        switch (e) {
            case ONTCLASS:
                deleteForClass(id);
                break;
            case ONTOBJECT:
                deleteForObject(id);
                break;
            case ONTOLOGY:
                deleteForOntology(id);
                break;
            case OPROPERTY:
                deleteForOProperty(id);
                break;
            case TPROPERTY:
                deleteForTProperty(id);
                break;
            case TYPE:
                deleteForType(id);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    protected abstract void renameOntology(int id, String newFn);

    protected abstract void renameNamedEntity(int id, String newFn);

    @Override
    public void rename(int id, String newFn) {
        Entity e = worker.extractEntity(id);
        String n = worker.name(id);
        // Renaming to the current name returns before any check; otherwise the ontologies of both
        // the old and the new name must be writable.
        if (n.equals(newFn)) {
            return;
        }
        assertNotReadOnly(id);
        assertNotReadOnly(newFn);
        if (e == Entity.ONTOLOGY) {
            renameOntology(id, newFn);

        } else {
            renameNamedEntity(id, newFn);
        }
    }

    protected abstract void annotateForEntity(int id, String name, String value);

    @Override
    public void annotate(int id, String name, String value) {
        // Objects accept only the Lock annotation, while other kinds accept any name; no read-only
        // check runs here.
        if (worker.extractEntity(id) == Entity.ONTOBJECT && !name.equals("http://telnerio.org/#Lock")) {
            throw new IllegalArgumentException("Objects cannot be annotated (" + name + ")");
        }
        annotateForEntity(id, name, value);
    }


    @Override
    public void addObject(int object, int oprop, int value) {
        // Overloads without an index pass -1 and otherwise forward to the indexed form.
        addObject(object, oprop, -1, value);
    }

    @Override
    public void addString(int object, int tprop, String value) {
        addString(object, tprop, -1, value);
    }

    @Override
    public void addBinary(int object, int tprop, byte[] value) {
        addBinary(object, tprop, -1, value);
    }

    @Override
    public void addBinary(int object, int tprop, int index, byte[] value) {
        // Binary values are stored as Base64 text.
        addString(object, tprop, index, Base64.encodeBytes(value));
    }

    @Override
    public void addInt(int object, int tprop, int value) {
        addInt(object, tprop, -1, value);
    }

    @Override
    public void addInt(int object, int tprop, int index, int value) {
        // Numbers and booleans are stored as their String.valueOf text, so 42 becomes "42" and
        // true becomes "true".
        addString(object, tprop, index, String.valueOf(value));
    }

    @Override
    public void addLong(int object, int tprop, long value) {
        addLong(object, tprop, -1, value);
    }

    @Override
    public void addLong(int object, int tprop, int index, long value) {
        addString(object, tprop, index, String.valueOf(value));
    }

    @Override
    public void addDateTime(int object, int tprop, Date value) {
        addDateTime(object, tprop, -1, value);
    }

    @Override
    public void addDateTime(int object, int tprop, int index, Date value) {
        addString(object, tprop, index, DateHelper.format(value));
    }

    @Override
    public void addBoolean(int object, int tprop, boolean value) {
        addBoolean(object, tprop, -1, value);
    }

    @Override
    public void addBoolean(int object, int tprop, int index, boolean value) {
        addString(object, tprop, index, String.valueOf(value));
    }

    @Override
    public void addString(int object, int tprop, File file, String encoding) {
        addString(object, tprop, -1, file, encoding);
    }

    /**
     * An unknown encoding name, a missing file or any error in the write surfaces as a
     * RuntimeException wrapping the cause; the reader is closed in finally even when the write
     * fails.
     */
    @Override
    public void addString(int object, int tprop, int index, File file, String encoding) {
        try {
            Charset charset = Charset.forName(encoding);
            Reader reader = new InputStreamReader(new FileInputStream(file), charset);
            try {
                addString(object, tprop, index, reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addString(int object, int tprop, Reader reader) {
        addString(object, tprop, -1, reader);
    }

    /**
     * Reads the whole reader into memory in chunks of up to 10000 chars until read returns -1,
     * then stores it as one string. The reader is not closed here, so the caller still owns it.
     */
    @Override
    public void addString(int object, int tprop, int index, Reader reader) {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[10000];
            while (true) {
                int read = reader.read(buffer);
                if (read == -1) {
                    break;
                }
                sb.append(buffer, 0, read);
            }
            addString(object, tprop, index, sb.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addBinary(int object, int tprop, File file) {
        addBinary(object, tprop, -1, file);
    }

    @Override
    public void addBinary(int object, int tprop, int index, File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                addBinary(object, tprop, index, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addBinary(int object, int tprop, InputStream in) {
        addBinary(object, tprop, -1, in);
    }

    @Override
    public void addBinary(int object, int tprop, int index, InputStream in) {
        // Collects all bytes in 10000-byte chunks until -1, then hands the array to addBinary,
        // which Base64-encodes it; the stream is left open for the caller.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[10000];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            addBinary(object, tprop, index, out.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
