package org.telnerio.box.helper;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;

/**
 * Write helpers: builders that get or create classes, properties and objects by full name, so a
 * structure can be declared again without harm.
 */
public class WHelper {

    /**
     * Gives the id of the named entity of that kind, creating it when the name is unknown, the way
     * MapHelper.tkey/okey reuse their key properties. A name held by an entity of another kind
     * makes the writer throw.
     */
    private static int getOrCreate(BoxWorker worker, String fn, Entity kind) {
        if (worker.entity(fn) == kind) {
            return worker.id(fn);
        }
        BoxWriter writer = worker.write();
        switch (kind) {
            case ONTCLASS:
                return writer.newClass(fn);
            case TPROPERTY:
                return writer.newTProperty(fn);
            case OPROPERTY:
                return writer.newOProperty(fn);
            default:
                return writer.newObject(fn);
        }
    }

    /**
     * Builder over one class. Each method changes only what differs from the wanted state.
     */
    public static class ClassBuilder {
        private final BoxWorker worker;
        private final int cl;

        private ClassBuilder(BoxWorker worker, int cl) {
            this.worker = worker;
            this.cl = cl;
        }

        public ClassBuilder subclassof(String superFN) {
            int sup = worker.resolve(superFN, Entity.ONTCLASS);
            if (!RHelper.contains(worker.classesDirect(cl), sup)) {
                worker.write().addSubclass(sup, cl);
            }
            return this;
        }

        /**
         * A t-property with this class as domain; rangeFN null leaves the range unset.
         */
        public ClassBuilder tprop(String fn, String rangeFN) {
            return property(fn, Entity.TPROPERTY, rangeFN, null);
        }

        public ClassBuilder tprop(String fn, int maxCard) {
            return property(fn, Entity.TPROPERTY, null, maxCard);
        }

        /**
         * maxCard null sets no #maxcard annotation.
         */
        public ClassBuilder tprop(String fn, String rangeFN, Integer maxCard) {
            return property(fn, Entity.TPROPERTY, rangeFN, maxCard);
        }

        public ClassBuilder oprop(String fn, String rangeClassFN, Integer maxCard) {
            return property(fn, Entity.OPROPERTY, rangeClassFN, maxCard);
        }

        private ClassBuilder property(String fn, Entity kind, String rangeFN, Integer maxCard) {
            BoxWriter writer = worker.write();
            int prop = getOrCreate(worker, fn, kind);
            if (!Integer.valueOf(cl).equals(worker.domain(prop))) {
                writer.setDomain(prop, cl);
            }
            if (rangeFN != null) {
                int range = worker.resolve(rangeFN);
                if (!Integer.valueOf(range).equals(worker.range(prop))) {
                    writer.setRange(prop, range);
                }
            }
            if (maxCard != null && !maxCard.toString().equals(worker.anno(prop, Box.MAX_CARD))) {
                writer.annotate(prop, Box.MAX_CARD, maxCard.toString());
            }
            return this;
        }
    }

    /**
     * Builder over one object.
     */
    public static class ObjectBuilder {
        private final BoxWorker worker;
        private final int object;

        private ObjectBuilder(BoxWorker worker, int object) {
            this.worker = worker;
            this.object = object;
        }

        public int id() {
            return object;
        }

        public ObjectBuilder addString(String tpropFN, String value) {
            worker.write().addString(object, worker.resolve(tpropFN, Entity.TPROPERTY), value);
            return this;
        }

        public ObjectBuilder addInt(String tpropFN, int value) {
            worker.write().addInt(object, worker.resolve(tpropFN, Entity.TPROPERTY), value);
            return this;
        }
    }

    /**
     * Gets or creates the class.
     */
    public static ClassBuilder ontclass(BoxWorker worker, String classFN) {
        return new ClassBuilder(worker, getOrCreate(worker, classFN, Entity.ONTCLASS));
    }

    /**
     * Gets or creates the named object and makes sure it is an instance of the class.
     */
    public static ObjectBuilder object(BoxWorker worker, String objectFN, String classFN) {
        int object = getOrCreate(worker, objectFN, Entity.ONTOBJECT);
        int cl = worker.resolve(classFN, Entity.ONTCLASS);
        if (!RHelper.isInstanceOf(worker, object, cl)) {
            worker.write().addObjectClass(object, cl);
        }
        return new ObjectBuilder(worker, object);
    }

    /**
     * Creates a new object with a generated name in the ontology, as an instance of the class.
     */
    public static ObjectBuilder object(BoxWorker worker, int ontology, String classFN) {
        BoxWriter writer = worker.write();
        int object = writer.newObject(writer.newName(ontology));
        writer.addObjectClass(object, worker.resolve(classFN, Entity.ONTCLASS));
        return new ObjectBuilder(worker, object);
    }

}
