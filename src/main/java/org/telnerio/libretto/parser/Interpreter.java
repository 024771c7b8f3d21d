/*
 * Applies parsed modify instructions for ontologies, classes and objects to an ontology store,
 * through a connection opened on a new session. applyOntologyModifier must run first for a URI,
 * because later lookups resolve ontologies only through the local mapping it fills. Every get*
 * lookup follows one rule: CREATE fails if the entity exists, UPDATE fails if it is missing, and
 * any other modifier returns the existing entity or creates it. Default values declared with
 * properties are kept in two maps keyed by the property.
 */
package org.telnerio.libretto.parser;

import java.util.HashMap;
import java.util.Map;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.getchar.CharStream;
import org.telnerio.libretto.getchar.NameTable;

public class Interpreter {

    final CharStream in;

    final Session ses;

    /**
     * Opened from ses; used to find or create ontologies and to resolve full datatype names.
     */
    final Connection con;

    /**
     * Ontology URI to ontology; getOntByURI reads only this map, so a URI never registered here
     * fails even if the store holds it.
     */
    final Map<String, Ontology> mapping;

    /**
     * Short datatype name to full type name, filled once by createDatatypes.
     */
    final Map<String, String> datatypes;

    final NameTable names;

    /**
     * Default per datatype property, stored as the default token's string form.
     */
    final Map<TProperty, String> tdefValues;

    /**
     * Default object per object property, resolved with UPDATE so it must already exist.
     */
    final Map<OProperty, OntObject> odefValues;

    Ontology defaultOntology;

    /**
     * Supplies the ontology URI for name tokens via getTokenURI.
     */
    final LocalContext konto;

    public Interpreter(LocalContext kt) {
        in = CharStream.createCharStream();
        ses = new FastSession();
        con = ses.openConnection();
        mapping = new HashMap<String, Ontology>();
        datatypes = new HashMap<String, String>();
        names = new NameTable();
        tdefValues = new HashMap<TProperty, String>();
        odefValues = new HashMap<OProperty, OntObject>();
        konto = kt;
        // Must run in the constructor because getDatatype consults only the datatypes map.
        createDatatypes();
    }

    /**
     * If exists ontology is found but KeyWord.CREATE is set, a RuntimeException is thrown
     * Creates ontology registers, and makes local mapping from ontology URI to ontology in CACHE
     * @param ontModifier token of type ONT_MODIFY_INSTR
     */
    public void applyOntologyModifier(Token ontModifier) {
        Sequence seq = ontModifier.getSeq();
        // The URI is taken from the second element of the instruction's sequence; element 0 is not
        // read here.
        String uri = seq.get(1).name;
        // The token value holds a KeyWord ordinal.
        KeyWord modifier = KeyWord.values()[ontModifier.value];
        Ontology ont = getOntology(uri, modifier);
        // Registering the URI makes the ontology reachable by getOntByURI; a repeated modifier for
        // the same URI replaces the entry.
        mapping.put(uri, ont);
    }

    /**
     * If exists class is found but KeyWord.CREATE is set, a RuntimeException is thrown
     * First arg should be token of class name with prefix, predecessors are evaluated previously internally!
     * @param classModifier token of type CLS_MODIFY_INSTR
     */
    public void applyClassModifier(Token classModifier) {
        Sequence seq = classModifier.getSeq();
        Token selector = seq.get(0);
        KeyWord modifier = KeyWord.values()[classModifier.value];
        boolean create = true;
        if (selector.value == KeyWord.UPDATE.ordinal()) {
            create = false;
        }
        // The target class is resolved under the instruction's own modifier, so CREATE on an
        // existing class throws before any updater runs.
        OntClass cl = getClass(selector, modifier);
        // Remaining elements are updaters: CLASS_NAME adds a superclass, TPROP_UPDATER adds a
        // datatype property, and any other kind is handled as an object property.
        for (int i=1;i<seq.size();i++) {
            Token updater = seq.get(i);
            Sequence qseq = updater.getSeq();
            if (updater.type == TokenType.CLASS_NAME) {
                // Under CREATE a superclass is looked up with CREATE_OR_UPDATE, so a new class may
                // name an existing superclass or bring a new one into being.
                OntClass sup = getClass(updater, modifier == KeyWord.CREATE ? KeyWord.CREATE_OR_UPDATE : modifier);
                // The check keeps the same subclass link from being added twice.
                if (!cl.isSubclassOf(sup)) {
                    sup.addSubClass(cl);
                }
            } else if (updater.type == TokenType.TPROP_UPDATER) {
                TProperty prop = null;
                // Updater layout: 0 name token, 1 min, 2 max, 3 range, 4 optional default; the
                // ontology comes from the property token, not from the class.
                String name = qseq.get(0).name;
                String uri = konto.getTokenURI(qseq.get(0));
                Ontology ont = getOntByURI(uri);
                int min = qseq.get(1).value;
                int max = qseq.get(2).value;
                Type range = getDatatype(qseq.get(3));
                // Created directly, not through getTProperty, so no lookup of an existing property
                // with this name happens here.
                prop = ont.createTProperty(name, cl, range, min, max);

                 Token dflt = qseq.get(4);
                 // A null default token records no default.
                 if (dflt != null) {
                     tdefValues.put(prop, dflt.toString());
                 }
            } else {
                OProperty prop = null;
                String name = qseq.get(0).name;
                String uri = konto.getTokenURI(qseq.get(0));
                Ontology ont = getOntByURI(uri);
                int min = qseq.get(1).value;
                int max = qseq.get(2).value;
                // The range class is looked up with UPDATE, so it must already exist or a
                // RuntimeException is thrown.
                OntClass range = getClass(qseq.get(3), KeyWord.UPDATE);
                prop = ont.createOProperty(name, cl, range, min, max);
                Token dflt = qseq.get(4);
                if (dflt != null) {
                    // The default object is resolved with UPDATE and must already exist.
                    odefValues.put(prop, getObject(dflt, KeyWord.UPDATE));
                }
            }
        }
    }

    /**
     * Resolves the object named by the first element under the instruction's modifier, then adds
     * it to each CLASS_NAME updater's class, which must already exist; other updater kinds are
     * skipped here.
     */
    public OntObject applyObjecModifier(Token objModifier) {
        KeyWord modifier = KeyWord.values()[objModifier.value];
        Sequence seq = objModifier.getSeq();
        String name = seq.get(0).name;
        Ontology ont = getOntByURI(konto.getTokenURI(seq.get(0)));
        OntObject obj = getObject(seq.get(0), modifier);
        for (int i=1;i<seq.size();i++) {
            Token updater = seq.get(i);
            Sequence qseq = updater.getSeq();
            if (updater.type == TokenType.CLASS_NAME) {
                OntClass sup = getClass(updater, KeyWord.UPDATE);
                if (!obj.isInstanceOf(sup)) {
                    obj.addOntClass(sup);
                }
            }
        }
        return obj;
    }

    /**
     * Currently does nothing.
     */
    public void applyOPropCommand(OntObject obj, OProperty prop, OntObject val, int command) {

    }

    /**
     * Example: CREATE on an existing object throws, UPDATE on a missing one throws,
     * CREATE_OR_UPDATE returns the found object or creates it. The RuntimeException thrown inside
     * try is not a NotFoundException, so the catch does not absorb it.
     */
    OntObject getObject(Token objectToken, KeyWord modifier) {
        Ontology ont = getOntByURI(konto.getTokenURI(objectToken));
        String name = objectToken.name;

        OntObject obj = null;
        try {
            obj = ont.getOntObject(name);
            if (modifier == KeyWord.CREATE) {
                throw new RuntimeException("Created object "+objectToken.toString()+ " already exists");
            }
        } catch (NotFoundException e) {
            if (modifier == KeyWord.UPDATE) {
                throw new RuntimeException("Object "+objectToken.toString()+" not found");
            }
            obj = ont.createOntObject(name);
        }
        return obj;
    }

    /**
     * An existing property must have equal domain and range or a RuntimeException is thrown; a
     * missing one is created only when create is true, otherwise null is returned.
     */
    OProperty getOProperty(Token propertyToken, OntClass domain, OntClass range, int min, int max, boolean create) {
        Ontology ont = getOntByURI(konto.getTokenURI(propertyToken));
        String name = propertyToken.name;

        OProperty prop = null;
        try {
            prop = ont.getOProperty(name);
            if (!prop.getDomain().equals(domain)) {
                throw new RuntimeException("Wrong domain for t-property "+name);
            }
            if (!prop.getRange().equals(range)) {
                throw new RuntimeException("Wrong range for t-property "+name);
            }

        } catch (NotFoundException e) {
            if (create) {
                // A max of 0 or less is passed as null, e.g. max 0 gives null and max 3 gives 3.
                Integer imax = max>0 ? max : null;
                prop = ont.createOProperty(name, domain, range, min, imax);
            }
        }
        return prop;
    }

    /**
     * Same lookup rules as getOProperty, with a datatype as range.
     */
    TProperty getTProperty(Token propertyToken, OntClass domain, Type range, int min, int max, boolean create) {
        Ontology ont = getOntByURI(konto.getTokenURI(propertyToken));
        String name = propertyToken.name;

        TProperty prop = null;
        try {
            prop = ont.getTProperty(name);
            if (!prop.getDomain().equals(domain)) {
                throw new RuntimeException("Wrong domain for t-property "+name);
            }
            if (!prop.getRange().equals(range)) {
                throw new RuntimeException("Wrong range for t-property "+name);
            }

        } catch (NotFoundException e) {
            if (create) {
                Integer imax = max>0 ? max : null;
                prop = ont.createTProperty(name, domain, range, min, imax);
            }
        }
        return prop;
    }

    /**
     * Two steps: short name to full name through the datatypes map, then the connection resolves
     * the type; an unregistered name such as "float" throws.
     */
    Type getDatatype(Token dt) {
        if (datatypes.containsKey(dt.name)) {
            return con.getTypeByFullName(datatypes.get(dt.name));
        } else {
            throw new RuntimeException("Datatype '"+dt.name+"' not found");
        }
    }

    /**
     * Registers the three short names that getDatatype accepts.
     */
    void createDatatypes() {
        datatypes.put("int", "http://telnerio.org/#int");
        datatypes.put("double", "http://telnerio.org/#double");
        datatypes.put("string", "http://telnerio.org/#string");
    }

    OntClass getClass(Token classToken, KeyWord modifier) {
        // Unlike the other lookups, the token's prefix is used directly as the URI key instead of
        // going through konto.getTokenURI.
        Ontology ont = getOntByURI(classToken.prefix);
        String name = classToken.name;

        OntClass oclass = null;
        try {
            oclass = ont.getOntClass(name);
            if (modifier == KeyWord.CREATE) {
                throw new RuntimeException("Created class "+classToken.toString()+"already exists");
            }
        } catch (NotFoundException e) {
            if (modifier == KeyWord.UPDATE) {
                throw new RuntimeException("Class '"+name+"' not found in ontology '"+classToken+'\'');
            }
            oclass = ont.createOntClass(name);
        }

        return oclass;
    }

    /**
     * Queries the connection rather than the mapping; the caller must register the result itself.
     */
    Ontology getOntology(String uri, KeyWord modifier) {

        Ontology ont = null;
        try {
            ont = con.getOntology(uri);
            if (modifier == KeyWord.CREATE) {
                throw new RuntimeException("Created ontology '"+ont.getURI()+"' already exists");
            }
        } catch (NotFoundException e) {
            if (modifier == KeyWord.UPDATE) {
                throw new RuntimeException("Updated ontology '"+uri+"' does not exist");
            }
            ont = con.createOntology(uri);
        }

        return ont;
    }

    Ontology getOntByURI(String uri) {
        if (mapping.containsKey(uri)) {
            return mapping.get(uri);
        } else {
            throw new RuntimeException("Ontology with URI '"+uri+"' not found");
        }
    }

}
