/*
 * Shows the same person model written and read three ways on a StorageBox: with raw BoxWriter
 * calls, with the WHelper, RHelper and VMap helpers, and with the query language. main builds the
 * ontology and four people through the query-language path only when the ontology URI is not yet
 * an ontology entity, then commits. It then opens a read-only worker and prints the people with
 * each of the three readers. Each create level must run structure before data, since the data
 * steps look up the class and property ids the structure steps made.
 */
package org.telnerio.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.WHelper;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.storage.StorageBox;

public class DocExample {

    private static String ONTOLOGY = "http://person.example.com/";
    private static String PERSON_CLASS = ONTOLOGY+"#Person";
    private static String PERSON_NAME = ONTOLOGY+"#name";
    private static String PERSON_AGE = ONTOLOGY+"#age";

    /**
     * Parallel arrays where names[t] goes with ages[t]; ages must be at least as long as names,
     * because the loops run over names.length.
     */
    private static String[] names = new String[]{ "Вася", "Петя", "Коля", "абв" };
    private static int[] ages = new int[]{ 23, 20, 30, 99 };

    private static void createLow(BoxWorker worker) {
        createStructureLow(worker);
        createDataLow(worker);
    }

    private static void createMid(BoxWorker worker) {
        createStructureMid(worker);
        createDataMid(worker);
    }

    private static void createHigh(BoxWorker worker) {
        createStructureHigh(worker);
        createDataHigh(worker);
    }

    /**
     * Each property gets the Person domain, a built-in range type and a maxcard annotation of "1".
     */
    private static void createStructureLow(BoxWorker worker) {
        BoxWriter writer = worker.write();
        writer.newOntology(ONTOLOGY);
        int person = writer.newClass(PERSON_CLASS);
        int name = writer.newTProperty(PERSON_NAME);
        writer.setDomain(name, person);
        writer.setRange(name, worker.resolve("http://telnerio.org/#string"));
        writer.annotate(name, "http://telnerio.org/#maxcard", "1");
        int age = writer.newTProperty(PERSON_AGE);
        writer.setDomain(age, person);
        writer.setRange(age, worker.resolve("http://telnerio.org/#int"));
        writer.annotate(age, "http://telnerio.org/#maxcard", "1");
    }

    private static void createStructureMid(BoxWorker worker) {
        BoxWriter writer = worker.write();
        writer.newOntology(ONTOLOGY);
        // Each tprop call passes a property URI, a range type URI and 1, the same values
        // createStructureLow sets call by call.
        WHelper.ontclass(worker, PERSON_CLASS)
            .tprop(PERSON_NAME, "http://telnerio.org/#string", 1)
            .tprop(PERSON_AGE, "http://telnerio.org/#int", 1);
    }

    private static void createStructureHigh(BoxWorker worker) {
        // The [,1] after each property name carries the same upper bound of one that the other
        // structure methods give.
        worker.q(new QContext(),
            "ontology . \""+ONTOLOGY+"\";"+
            "class Person { "+
            "name[,1] { xsd:string }, "+
            "age[,1] { xsd:int } "+
            "};"
        );
    }

    private static void createDataLow(BoxWorker worker) {
        BoxWriter writer = worker.write();
        int ont = worker.id(ONTOLOGY);
        int person = worker.id(PERSON_CLASS);
        int name = worker.id(PERSON_NAME);
        int age = worker.id(PERSON_AGE);
        for (int t = 0, size = names.length; t < size; t++) {
            // Each person gets a newly generated name in the ontology, then its class, name value
            // and age value.
            int obj = writer.newObject(writer.newName(ont));
            writer.addObjectClass(obj, person);
            writer.addString(obj, name, names[t]);
            writer.addInt(obj, age, ages[t]);
        }
    }

    private static void createDataMid(BoxWorker worker) {
        int ont = worker.id(ONTOLOGY);
        for (int t = 0, size = names.length; t < size; t++) {
            WHelper.object(worker, ont, PERSON_CLASS)
                .addString(PERSON_NAME, names[t])
                .addInt(PERSON_AGE, ages[t]);
        }
    }

    private static void createDataHigh(BoxWorker worker) {
        QContext ctx = new QContext();
        // The default prefix lets Person, name and age in the query resolve under ONTOLOGY.
        ctx.setDefaultPrefix(ONTOLOGY);
        // Built once and rerun for each person; parameter 0 is the name and 1 the age, both
        // rebound before each run.
        Query q = ctx.createQuery(
            "Person &_ { name := ?, age := ? };"
        );
        for (int t = 0, size = names.length; t < size; t++) {
            q.setString(0, names[t]);
            q.setInt(1, ages[t]);
            worker.q(ctx, q);
        }
    }

    /**
     * Pairs an object id with its name so the low-level printer can sort people by name.
     */
    private static class PersonName {
        public int person;
        public String name;
        private PersonName(int person, String name) {
            this.person = person;
            this.name = name;
        }
    }

    private static void printDataLow(BoxWorker worker) {
        int name = worker.resolve(PERSON_NAME, Entity.TPROPERTY);
        int age = worker.resolve(PERSON_AGE, Entity.TPROPERTY);
        List<PersonName> persons = new ArrayList<PersonName>();
        for (int obj : worker.objects(worker.resolve(PERSON_CLASS))) {
            // Takes the first name value; the model allows at most one, and every sample person
            // has one.
            persons.add(new PersonName(obj, worker.strings(obj, name)[0]));
        }
        // Compares lower-cased names, so letter case does not affect the order.
        Collections.sort(persons, new Comparator<PersonName>() {
            public int compare(PersonName pn1, PersonName pn2) {
                return pn1.name.toLowerCase().compareTo(pn2.name.toLowerCase());
            }
        });
        System.out.println("Person list (Low)");
        for (PersonName person : persons) {
            System.out.println("Object: "+worker.name(person.person));
            System.out.println("Name: "+person.name);
            System.out.println("Age: "+worker.ints(person.person, age)[0]);
        }
    }

    private static void printDataMid(BoxWorker worker) {
        int[] persons = worker.objects(worker.resolve(PERSON_CLASS));
        // Sorts the ids ascending by the name property, ignoring case, and returns the sorted
        // array.
        persons = Sorter.sortIgnoreCase(worker, persons, SortMode.ASC, worker.resolve(PERSON_NAME, Entity.TPROPERTY));
        System.out.println("Person list (Mid-1)");
        for (int person : persons) {
            System.out.println("Object: "+worker.name(person));
            System.out.println("Name: "+RHelper.stringValue(worker, person, PERSON_NAME));
            System.out.println("Age: "+RHelper.intValue(worker, person, PERSON_AGE));
        }
        System.out.println("Person list (Mid-2)");
        for (int person : persons) {
            // VMap reads the object's values by property URI, here one string and one integer per
            // person.
            VMap v = new VMap(worker, person);
            System.out.println("Object: "+v.name());
            System.out.println("Name: "+v.mString(PERSON_NAME));
            System.out.println("Age: "+v.mInteger(PERSON_AGE));
        }
    }

    private static void printDataHigh(BoxWorker worker) {
        QContext ctx = new QContext();
        ctx.setDefaultPrefix(ONTOLOGY);
        System.out.println("Person list (High)");
        // With the default prefix set, Person and name resolve under ONTOLOGY, and the << >> part
        // applies fn:lower-case to each name.
        List<VMap> persons = worker.qMaps(ctx, "Person<<name/fn:lower-case()>>");
        for (VMap v : persons) {
            System.out.println("Object: "+v.name());
            System.out.println("Name: "+v.mString(PERSON_NAME));
            System.out.println("Age: "+v.mInteger(PERSON_AGE));
        }
    }

    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            BoxWorker worker = box.work();
            try {
                // Skips creation when the URI already names an ontology, so the people are not
                // added again.
                if (worker.entity(ONTOLOGY) != Entity.ONTOLOGY) {
                    createHigh(worker);
                };
                worker.commit();
            } finally {
                worker.close();
            }
            // Reading uses a separate read-only worker, opened after the writing worker has
            // committed and closed.
            worker = box.workRO();
            try {
                printDataLow(worker);
                printDataMid(worker);
                printDataHigh(worker);
            } finally {
                worker.close();
            }
        } finally {
            box.close();
        }
    }

}
