/*
 * Serves a FileBox's data by wrapping a storage worker. Schema queries, names, ids, annotations,
 * ranges and domains pass straight to that worker. The name, fullName and list values of Resource
 * objects are computed from the live file system through extractFile, so they reflect the disk at
 * call time. Writing, direct clients and owner lookups throw, commit reports false and rollback
 * does nothing.
 */
package org.telnerio.filebox;

import java.io.File;
import java.util.Arrays;

import org.telnerio.box.BoxDirectClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.base.BaseBoxWorker;
import org.telnerio.box.helper.RHelper;

public class FileWorker extends BaseBoxWorker {

    private final FileBox box;
    private final BoxWorker worker;

    /**
     * worker is a storage worker from FileBox.workRO; box is kept only for its roots map.
     */
    public FileWorker(FileBox box, BoxWorker worker) {
        super(box);
        this.box = box;
        this.worker = worker;
    }

    /**
     * Every schema lookup below delegates to the wrapped worker with the same id; the class,
     * object and ontology variants map to the same call.
     */
    @Override
    protected int[] objectsForOntology(int ontologyId) {
        return worker.objects(ontologyId);
    }

    @Override
    protected int[] objectsForClass(int classId) {
        return worker.objects(classId);
    }

    @Override
    protected int[] objectsDirectForClass(int classId) {
        return worker.objectsDirect(classId);
    }

    @Override
    protected int[] classesForClass(int classId) {
        return worker.classes(classId);
    }

    @Override
    protected int[] classesForObject(int objectId) {
        return worker.classes(objectId);
    }

    @Override
    protected int[] classesForOntology(int ontologyId) {
        return worker.classes(ontologyId);
    }

    @Override
    protected int[] classesDirectForClass(int classId) {
        return worker.classesDirect(classId);
    }

    @Override
    protected int[] classesDirectForObject(int objectId) {
        return worker.classesDirect(objectId);
    }

    @Override
    protected int[] classesDirectForOntology(int ontologyId) {
        return worker.classesDirect(ontologyId);
    }

    @Override
    protected int[] subclassesForClass(int classId) {
        return worker.subclasses(classId);
    }

    @Override
    protected int[] subclassesDirectForClass(int classId) {
        return worker.subclassesDirect(classId);
    }

    @Override
    protected int[] typesForOntology(int ontologyId) {
        return worker.types(ontologyId);
    }

    @Override
    protected int[] tpropsForClass(int classId) {
        return worker.tprops(classId);
    }

    @Override
    protected int[] tpropsForObject(int objectId) {
        return worker.tprops(objectId);
    }

    @Override
    protected int[] tpropsForOntology(int ontologyId) {
        return worker.tprops(ontologyId);
    }

    @Override
    protected int[] tpropsDirectForClass(int classId) {
        return worker.tpropsDirect(classId);
    }

    @Override
    protected int[] opropsForClass(int classId) {
        return worker.oprops(classId);
    }

    @Override
    protected int[] opropsForObject(int objectId) {
        return worker.oprops(objectId);
    }

    @Override
    protected int[] opropsForOntology(int ontologyId) {
        return worker.oprops(ontologyId);
    }

    @Override
    protected int[] opropsDirectForClass(int classId) {
        return worker.opropsDirect(classId);
    }

    @Override
    protected String[] stringsForTProperty(int propertyId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null for objects that are not Resource instances. A Root's local name is "root", so
     * it is resolved through box.roots by full name; any other resource's local name is the
     * encoded path written by makeFile, decoded back into a File.
     */
    protected File extractFile(int objectId) {
        if (RHelper.isInstanceOf(worker, objectId, worker.id(FileBox.RESOURCE_CLASS))) {
            String localName = worker.local(objectId);
            if (localName.equals("root")) {
                return box.roots.get(worker.name(objectId));
            }
            return new File(FileBox.decodePath(localName));
        } else return null;
    }

    @Override
    protected String[] stringsForObject(int objectId, int propertyId) {
        File f = extractFile(objectId);
        if (f != null) {
            if (worker.id("http://filebox.telnerio.org/#name") == propertyId) {
                String[] ret = new String[1];
                ret[0] = f.getName();
                // getName is empty for a root such as "/" or "C:\", so the name falls back to the
                // absolute path.
                if(ret[0].isEmpty()){
                    ret[0] = f.getAbsolutePath();
                }
                return ret;
            } else if (worker.id("http://filebox.telnerio.org/#fullName") == propertyId) {
                String[] ret = new String[1];
                ret[0] = f.getAbsolutePath();
                return ret;
            }
        }
        // Non-resource objects, and properties other than name and fullName, are answered from the
        // stored strings.
        return worker.strings(objectId, propertyId);
    }


    @Override
    protected int[] ovaluesForObject(int objectId, int propertyId) {
        File f = extractFile(objectId);
        if (f != null) {
            if (worker.id(FileBox.LIST_PROP) == propertyId) {
                // Every call creates objects again, in the directory's own ontology. makeFile
                // throws if an entry is neither a file nor a directory when it is checked (a broken
                // link, a device, an entry deleted meanwhile); such an entry is left out.
                File[] list = f.listFiles();
                // unreadable directories yield no listing
                if (list == null) {
                    return EMPTY_INT;
                }
                // size counts entries made so far and is also the next free slot, so skipped
                // entries leave no gap in ret.
                int size = 0;
                int[] ret = new int[list.length];
                for (int t = 0; t < list.length; t++) {
                    try {
                        // makeFile gets the wrapped storage worker, since this worker's write()
                        // throws; children go into the listed directory's own ontology, so a whole
                        // tree shares its root's ontology.
                        ret[size] = FileBox.makeFile(worker, list[t], worker.ontology(objectId));
                        size++;
                    } catch (IllegalArgumentException e) {
                    }
                }
                // Trims to the entries made; e.g. three entries with one skipped give a
                // two-element array.
                return Arrays.copyOf(ret, size);
            }
        }
        // Non-resources and properties other than list get no object values here, not even stored
        // ones.
        return EMPTY_INT;
    }

    @Override
    protected int[] ownersForOProperty(int propertyId, int objectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected int[] ownersForTProperty(int propertyId, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Integer rangeForTProperty(int propertyId) {
        return worker.range(propertyId);
    }

    @Override
    protected Integer rangeForOProperty(int propertyId) {
        return worker.range(propertyId);
    }

    @Override
    protected Integer domainForTProperty(int propertyId) {
        return worker.domain(propertyId);
    }

    @Override
    protected Integer domainForOProperty(int propertyId) {
        return worker.domain(propertyId);
    }

    @Override
    protected String annoForEntity(int entityId, String annoName) {
        return worker.anno(entityId, annoName);
    }

    @Override
    protected String[] annamesForEntity(int entityId) {
        return worker.annames(entityId);
    }

    @Override
    public BoxWriter write() {
        throw new UnsupportedOperationException("read only");
    }


    @Override
    public String name(int id) {
        return worker.name(id);
    }

    @Override
    public Integer id(String name) {
        return worker.id(name);
    }

    @Override
    public Entity entity(int id) {
        return worker.entity(id);
    }

    @Override
    public int[] ontologies() {
        return worker.ontologies();
    }

    @Override
    public <T> T clientDirect(BoxDirectClient<T> client) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTransactionId() {
        // No transactions: the id is 0, commit reports false and rollback has nothing to undo.
        return 0;
    }

    @Override
    public boolean commit() {
        return false;
    }

    public boolean commitGCDisabled(){
        throw new UnsupportedOperationException();
    }

    @Override
    public void rollback() {

    }

    @Override
    public void close() {
        // Closes the storage worker only; the box's storage stays open until FileBox.close.
        worker.close();
    }
}
