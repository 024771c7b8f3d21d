/*
 * Evaluates parsed token trees against a BoxWorker store, writing ontologies, classes and objects
 * through its BoxWriter and answering expressions as OntCollections. computePath and calcPredicate
 * enter through statement and eval. eval wraps evaluate, which dispatches on the token type and
 * recurses; step runs path steps, filter and sort apply predicates and sort keys, and call with
 * callDef picks an overload and runs a def in a pushed variable frame. Prefix mappings, the
 * function table and the variables come from the LocalContext and are changed by declarations as
 * statements run, so a declaration has to run before the names it introduces are used. Return and
 * break travel as exceptions up to callDef, and other errors are rethrown carrying the place of
 * the innermost failing token.
 */
package org.telnerio.libretto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvara.model.OntObject;
import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.WHelper;
import org.telnerio.box.helper.XMLHelper;
import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.adapter.TypeId;
import org.telnerio.libretto.collection.CollectionType;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.collection.SimpleCol;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.function.FunctionType;
import org.telnerio.libretto.parser.FunctionTable;
import org.telnerio.libretto.parser.KeyWord;
import org.telnerio.libretto.parser.LQuery;
import org.telnerio.libretto.parser.Operation;
import org.telnerio.libretto.parser.Token;
import org.telnerio.libretto.parser.TokenType;
import org.telnerio.libretto.parser.VarTable;

/**
 * Evaluates the token tree of the Parser over the context's worker. Every expression gives an
 * OntCollection: object ids (ObjectId), entity ids (adapter ids) or Java values. A path step runs
 * once per element of the step before, with that element as the context ('.'), except a
 * collection-wise function, which gets the whole collection. Errors get the place of the token
 * where they happen, as "(at [line:col])".
 */
public class Interp {

    /**
     * Namespace searched for unprefixed function names after the default namespace; function()
     * builds keys as this plus "#" plus the name.
     */
    static final String BUILTIN = "http://telnerio.org/";
    /**
     * Namespace of the XML functions, searched last; element() also needs an ontology with exactly
     * this URI in the worker.
     */
    static final String XML = "http://xml.telnerio.org/";

    public LocalContext konto;
    private final BoxWorker worker;
    private final VarTable vars;
    /**
     * Prefix to URI map taken from the handler once, in the constructor; PREFIX, REQUIRE and
     * ontology declarations put into it, and the empty prefix stands for the default ontology.
     */
    private final Map<String, String> mapping;
    private final FunctionTable functions;

    /**
     * Worker, variables, mapping and functions are read from konto once here, so a later change of
     * the public konto field does not change them.
     */
    public Interp(LocalContext konto) {
        this.konto = konto;
        worker = konto.getWorker();
        vars = konto.vars;
        mapping = konto.getHandler().getMapping();
        functions = konto.getHandler().getFunctions();
    }

    public BoxWorker getWorker() {
        return worker;
    }

    /**
     * Runs a statement (or the statement of a QUERY_INSTR) and returns its result.
     */
    public Collection computePath(Token query) {
        // A QUERY_INSTR only wraps its statement, so its first child is run instead.
        if (query.type == TokenType.QUERY_INSTR) query = query.getSeq().get(0);
        return statement(query, null);
    }

    /**
     * Evaluates expr with context as '.'; a collection context is taken as a path step takes the
     * step before. Its one caller, LQuery, computes (M.P_COMPUTE): the value is returned. A model
     * object counts as the box object it stands for.
     */
    public Object calcPredicate(Object context, Token expr, M mode, Object a, Object b, Object c) {
        if (context instanceof Collection) {
            OntCollection col = OntCC.newCol();
            // Each element is turned into a box id first, so that a step over model objects reads
            // the same store as one over ObjectIds.
            for (Object e : (Collection) context) col.add(boxObject(e));
            return step(expr, col);
        }
        return eval(expr, boxObject(context));
    }

    private Object boxObject(Object v) {
        // A model object is looked up in the worker by its full name; any other value, including
        // null, is returned unchanged.
        return v instanceof OntObject ? ObjectId.newId(worker, worker.id(((OntObject) v).getFullName())) : v;
    }

    // ---- statements

    /**
     * The result of a statement; null for declarations.
     */
    OntCollection statement(Token t, Object ctx) {
        try {
            switch (t.type) {
            case ONT_MODIFY_INSTR: {
                // Child 0 is the prefix token and child 1 the ontology URI; the ontology is
                // created only when that URI is not already an ontology, so running the same
                // declaration twice reuses it.
                String uri = t.getSeq().get(1).name;
                if (worker.entity(uri) != Entity.ONTOLOGY) worker.write().newOntology(uri);
                mapping.put(t.getSeq().get(0).name, uri);
                return null;
            }
            case REQUIRE_INSTR:
                // The required URI is loaded before the prefix t.name is mapped to it.
                worker.write().require(t.getSeq().get(0).name);
                mapping.put(t.name, t.getSeq().get(0).name);
                return null;
            case CLS_MODIFY_INSTR:
                declareClass(t);
                return null;
            case DECLARE_INSTR:
                // t.value holds the ordinal of the KeyWord; PREFIX and VARKW are handled here, and
                // every other keyword is taken to be a def.
                switch (KeyWord.values()[t.value]) {
                case PREFIX:
                    mapping.put(t.name, t.getSeq().get(0).name);
                    break;
                case VARKW:
                    // The value is evaluated now, with the statement's context as '.', and stored
                    // in the slot named by child 0.
                    vars.putVarValue(t.getSeq().get(0), eval(t.getSeq().get(1), ctx));
                    break;
                default:
                    define(t);
                }
                return null;
            case OBJ_MODIFY_INSTR:
                return modifyObject(t, ctx);
            case RETURN:
                // With no value, an empty collection is returned; callDef catches the exception
                // and ends the def with this result.
                throw new ReturnException(t.getSeq().isEmpty() ? OntCC.newCol() : eval(t.getSeq().get(0), ctx));
            case BREAK:
                throw new BreakException(t.getSeq().isEmpty() ? OntCC.newCol() : eval(t.getSeq().get(0), ctx));
            default:
                return eval(t, ctx);
            }
        } catch (RuntimeException e) {
            // Control-flow exceptions pass through unchanged; other errors get this statement's
            // place unless an inner token already added one.
            throw located(e, t);
        }
    }

    private void declareClass(Token t) {
        BoxWriter writer = worker.write();
        // Child 0 names the class and each later child is either a superclass name or a property
        // spec whose children are name, min, max and range.
        WHelper.ClassBuilder cls = WHelper.ontclass(worker, konto.getFullName(t.getSeq().get(0)));
        for (int i = 1; i < t.getSeq().size(); i++) {
            Token item = t.getSeq().get(i);
            if (item.type == TokenType.CLASS_NAME) {
                String sup = konto.getFullName(item);
                // A superclass has to be declared already; a name of any other kind stops the
                // declaration at that token.
                if (worker.entity(sup) != Entity.ONTCLASS) throw error(item, "Unknown class " + sup);
                cls.subclassof(sup);
                continue;
            }
            String prop = konto.getFullName(item.getSeq().get(0));
            Token min = item.getSeq().get(1);
            Token max = item.getSeq().get(2);
            Token rangeToken = item.getSeq().get(3);
            String range = konto.getFullName(rangeToken);
            // A missing max token means no maximum cardinality; otherwise its data is read as an
            // Integer.
            Integer maxCard = max == null ? null : (Integer) max.data;
            Entity kind = worker.entity(range);
            // The kind of the range picks the property kind: a datatype makes a t-property, a
            // class an o-property, and anything else is an error pointing at the range token.
            if (kind == Entity.TYPE) {
                cls.tprop(prop, range, maxCard);
            } else if (kind == Entity.ONTCLASS) {
                cls.oprop(prop, range, maxCard);
            } else {
                throw error(rangeToken, "Unknown range " + range);
            }
            // A minimum is stored as a text annotation on the property's id, not passed to the
            // builder.
            if (min != null) writer.annotate(worker.id(prop), Box.MIN_CARD, String.valueOf(min.data));
        }
    }

    /**
     * Registers a def in the handler's function table, untyped, under the prefix's namespace
     * (the default one without a prefix).
     */
    private void define(Token t) {
        // Element 0 of the def's data array is its parameter count, and the untyped signature gets
        // that arity.
        int params = (Integer) ((Object[]) t.data)[0];
        // The key is the namespace, "#", then the name, e.g. namespace N and name f give N#f,
        // which is the form function() looks up.
        functions.define(functionNamespace(t.prefix) + "#" + t.name, false).add(FunctionType.createUntyped(params), t);
    }

    private String functionNamespace(String prefix) {
        // Without a prefix the default mapping is used, and if there is none the namespace is
        // empty, e.g. f alone becomes "#f"; an unmapped prefix is an error.
        String uri = mapping.get(prefix == null ? "" : prefix);
        if (uri == null && prefix != null) throw new RuntimeException("Unknown prefix " + prefix);
        return uri == null ? "" : uri;
    }

    /**
     * {@code C &o { p := e, ... }}: creates or finds the object, adds the class and replaces the
     * values of each property by those of e, converted to the property's range.
     */
    private OntCollection modifyObject(Token t, Object ctx) {
        BoxWriter writer = worker.write();
        Token o = t.getSeq().get(0);
        int obj;
        // &_ makes a new object with a generated name inside the ontology the prefix maps to; that
        // ontology has to exist.
        if ("_".equals(o.name)) {
            String uri = konto.getTokenURI(o);
            if (worker.entity(uri) != Entity.ONTOLOGY) throw error(o, "Unknown ontology " + uri);
            obj = writer.newObject(writer.newName(worker.id(uri)));
        } else {
            String name = konto.getFullName(o);
            Entity e = worker.entity(name);
            // An unknown name creates the object, an existing object is reused, and a name that is
            // a class, property or other entity is rejected.
            if (e == null) obj = writer.newObject(name);
            else if (e == Entity.ONTOBJECT) obj = worker.id(name);
            else throw error(o, name + " is not an object");
        }
        Token c = t.getSeq().get(1);
        if (c != null) {
            int cls = entity(c, Entity.ONTCLASS);
            // The class is added only when the object is not already reported as an instance, so a
            // repeated modifier does not add it twice.
            if (!RHelper.isInstanceOf(worker, obj, cls)) writer.addObjectClass(obj, cls);
        }
        ObjectId self = ObjectId.newId(worker, obj);
        for (int i = 2; i < t.getSeq().size(); i++) {
            Token a = t.getSeq().get(i);
            Token p = a.getSeq().get(0);
            String name = konto.getFullName(p);
            Entity kind = worker.entity(name);
            if (kind != Entity.TPROPERTY && kind != Entity.OPROPERTY) throw error(p, "Unknown property " + name);
            int prop = worker.id(name);
            // The value is computed with the object as '.' before the old values are removed, so
            // an expression can still read the property's previous values.
            OntCollection values = eval(a.getSeq().get(1), self);
            writer.removeValues(obj, prop);
            // Values are unwrapped from field containers before they are converted and stored.
            for (Object v : values) addValue(writer, obj, prop, kind, ObjectContainer.getObject(v), p);
        }
        return OntCC.singleton(self);
    }

    private void addValue(BoxWriter writer, int obj, int prop, Entity kind, Object v, Token at) {
        if (kind == Entity.OPROPERTY) {
            // An o-property accepts only object ids; text or numbers stop the modifier at the
            // property token.
            if (!(v instanceof ObjectId)) throw error(at, "Object expected, not " + v);
            writer.addObject(obj, prop, ((ObjectId) v).id());
            return;
        }
        Integer range = worker.range(prop);
        // A property without a range gets -1 here and is then compared with the type ids of konto.
        int r = range == null ? -1 : range;
        if (r == konto.INT_ID) {
            // Numbers are narrowed with intValue; other values are parsed from their trimmed text,
            // e.g. " 42 " gives 42, and text that is not a number throws, which gets this token's
            // place.
            writer.addInt(obj, prop, v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(text(v).trim()));
        } else if (r == konto.LONG_ID) {
            writer.addLong(obj, prop, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(text(v).trim()));
        } else if (r == konto.DATE_ID) {
            writer.addDateTime(obj, prop, v instanceof Date ? (Date) v : DateHelper.parse(text(v)));
        } else if (r == konto.BOOLEAN_ID) {
            // Text becomes true only for "true" in any case; any other text stores false.
            writer.addBoolean(obj, prop, v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(text(v).trim()));
        } else {
            // Every other range stores the text of the value, so an entity is stored by its name.
            writer.addString(obj, prop, text(v));
        }
    }

    // ---- expressions

    OntCollection eval(Token t, Object ctx) {
        try {
            return evaluate(t, ctx);
        } catch (RuntimeException e) {
            // Each nested eval wraps its own errors, so the innermost token that failed supplies
            // the place, and outer levels leave it as it is.
            throw located(e, t);
        }
    }

    private OntCollection evaluate(Token t, Object ctx) {
        switch (t.type) {
        case STRING:
        case BASIC_TYPE:
            // A literal yields its parsed data as the only element.
            return OntCC.singleton(t.data);
        case STRING_SEGMENT: {
            StringBuilder sb = new StringBuilder();
            for (Token part : t.getSeq()) {
                if (part.type == TokenType.STRING) sb.append(part.data);
                else for (Object v : eval(part, ctx)) sb.append(text(v));
            }
            return OntCC.singleton(sb.toString());
        }
        case VAR_REF:
            // t.value is the variable's slot in the current frame; a null value becomes an empty
            // collection.
            return toCol(vars.getVarValue(t.value));
        case DOT:
            return toCol(ctx);
        case ASTERISK:
            return all(t);
        case OBJ_NAME:
            return object(t);
        case QNAME:
            return name(t, ctx);
        case FUN_CALL: {
            FunctionDef def = function(t);
            // With no '.' a call gets an empty collection as context; a collection-wise function
            // gets '.' as a collection, and any other function gets '.' itself. Arguments still
            // use the original '.'.
            Object context = ctx == null ? OntCC.newCol() : def.isCollectionWise() ? toCol(ctx) : ctx;
            return call(t, def, context, ctx);
        }
        case PATH_EXP: {
            OntCollection cur = eval(t.getSeq().get(0), ctx);
            // Each later child is a step over the whole result of the one before, e.g. a
            // three-token path makes two calls of step.
            for (int i = 1; i < t.getSeq().size(); i++) cur = step(t.getSeq().get(i), cur);
            return cur;
        }
        case PREDICATE:
            return filter(eval(t.getSeq().get(0), ctx), t.getSeq().get(1));
        case SORTER:
            return sort(eval(t.getSeq().get(0), ctx), t.getSeq().get(1));
        case SET_EXP: {
            OntCollection res = OntCC.newCol();
            for (Token item : t.getSeq()) res.addAllTyped(eval(item, ctx));
            return res;
        }
        case OPER:
            return operation(t, ctx);
        case EMBEDDED_LANG:
            return OntCC.singleton(ObjectId.newId(worker, element(t, ctx)));
        case IF_EXP:
            // The condition picks child 1 when it is true and child 2 otherwise; only the chosen
            // branch is evaluated.
            return eval(t.getSeq().get(truth(eval(t.getSeq().get(0), ctx)) ? 1 : 2), ctx);
        case QUOTE:
            // The quote's token itself is the value, handed to LQuery for conversion.
            return LQuery.convertTokens(konto, OntCC.singleton(t));
        case SET_FIELD: {
            OntCollection res = OntCC.newCol();
            for (Object v : eval(t.getSeq().get(0), ctx)) {
                Map<String, Object> fields = fields(v);
                // The field named by the token holds the element itself, e.g. an element x with no
                // fields becomes x carrying the field name=x; fields it already had are kept.
                fields.put(t.name, ObjectContainer.getObject(v));
                res.add(new FieldContainer(ObjectContainer.getObject(v), fields));
            }
            return res;
        }
        case GET_FIELD:
            // A field can only be read when '.' carries fields, as SET_FIELD and step produce.
            if (!(ctx instanceof FieldContainer)) throw error(t, "Field '" + t.name + "' not found");
            return toCol(((FieldContainer) ctx).getValue(t.name));
        case CLOSURE: {
            Token base = t.getSeq().get(0);
            OntCollection res = OntCC.newCol();
            // The closure starts from '.', or from the base evaluated without a context when there
            // is none.
            res.addAllTyped(ctx == null ? eval(base, null) : toCol(ctx));
            // The size is read on every pass, so elements added during the loop are expanded too;
            // the contains check stops cycles, e.g. a→b→a ends with {a, b}.
            for (int i = 0; i < res.size(); i++) {
                for (Object v : eval(base, res.get(i))) {
                    if (!res.contains(v)) res.add(v);
                }
            }
            return res;
        }
        default:
            throw error(t, "Cannot evaluate " + t.type);
        }
    }

    /**
     * A copy of the fields of v (none unless v is a FieldContainer).
     */
    private static Map<String, Object> fields(Object v) {
        Map<String, Object> fields = new HashMap<String, Object>();
        if (v instanceof FieldContainer) {
            for (String f : ((FieldContainer) v).getFields()) fields.put(f, ((FieldContainer) v).getValue(f));
        }
        return fields;
    }

    /**
     * A path step over the result of the step before. The fields of an element go on to the
     * values the step gives for it. A t-property step gives data, even when it gives nothing.
     */
    private OntCollection step(Token s, OntCollection input) {
        if (s.type == TokenType.FUN_CALL) {
            FunctionDef def = function(s);
            if (def.isCollectionWise()) {
                try {
                    // A collection-wise function in a path gets the whole input as its context,
                    // and its arguments are evaluated without a '.'.
                    return call(s, def, input, null);
                } catch (RuntimeException e) {
                    throw located(e, s);
                }
            }
        } else if (s.type == TokenType.PREDICATE) {
            // The inner step runs over the input first and the condition then filters its results,
            // so in a step p[c] the condition tests values of p, not the input elements.
            return filter(step(s.getSeq().get(0), input), s.getSeq().get(1));
        } else if (s.type == TokenType.SORTER) {
            return sort(step(s.getSeq().get(0), input), s.getSeq().get(1));
        }
        // The result stays an object collection only when the input was one.
        OntCollection res = OntCC.newCol(input.isObjCol() ? CollectionType.OBJECT_COL : CollectionType.UNDEF_COL);
        // A t-property step is marked as data before the loop, so the type holds even when no
        // element yields a value.
        if (s.type == TokenType.QNAME && worker.entity(konto.getFullName(s)) == Entity.TPROPERTY) res.setType(CollectionType.DATA_COL);
        for (Object e : input) {
            OntCollection values = eval(s, e);
            if (e instanceof FieldContainer) {
                for (Object v : values) {
                    // A fresh map is built for each value: the element's fields first, then the
                    // value's own, so a value's field wins on a shared name.
                    Map<String, Object> fields = fields(e);
                    fields.putAll(fields(v));
                    res.add(new FieldContainer(ObjectContainer.getObject(v), fields));
                }
            } else {
                // Plain elements add their values without wrapping them.
                res.addAllTyped(values);
            }
        }
        return res;
    }

    /**
     * * is every object of the default ontology, ** every object of every ontology.
     */
    private OntCollection all(Token t) {
        SimpleCol res = new SimpleCol(CollectionType.OBJECT_COL);
        // t.value 1 means a single asterisk; any other value means every ontology.
        if (t.value == 1) {
            String uri = mapping.get("");
            if (uri == null) throw error(t, "Default ontology is not set");
            Integer ont = worker.id(uri);
            // A default URI that is not in the worker gives an empty result, not an error.
            if (ont != null) res.addObjects(worker, worker.objects(ont));
        } else {
            for (int ont : worker.ontologies()) res.addObjects(worker, worker.objects(ont));
        }
        return res;
    }

    /**
     * {@code &p:name} is the object if it exists; {@code &p:*} every object of the ontology.
     */
    private OntCollection object(Token t) {
        // &_ only has a meaning when creating an object, so reading it is refused.
        if ("_".equals(t.name)) throw error(t, "&_ is allowed only in an object modifier");
        String uri = konto.getTokenURI(t);
        SimpleCol res = new SimpleCol(CollectionType.OBJECT_COL);
        if ("*".equals(t.name)) {
            // An unknown ontology or a missing object gives an empty result instead of an error.
            if (worker.entity(uri) == Entity.ONTOLOGY) res.addObjects(worker, worker.objects(worker.id(uri)));
        } else {
            String name = uri + "#" + t.name;
            if (worker.entity(name) == Entity.ONTOBJECT) res.addObject(worker, worker.id(name));
        }
        return res;
    }

    /**
     * A class gives its objects, a property the values of the context object, another entity
     * its id.
     */
    private OntCollection name(Token t, Object ctx) {
        String name = konto.getFullName(t);
        Entity e = worker.entity(name);
        // The error shows the name as written, with its prefix, not the expanded URI.
        if (e == null) throw error(t, "Unknown name " + (t.prefix == null ? "" : t.prefix + ":") + t.name);
        int id = worker.id(name);
        switch (e) {
        case ONTCLASS:
            return new SimpleCol(worker, worker.objects(id));
        case TPROPERTY:
        case OPROPERTY:
            // The context is unwrapped from a field container so that its object id is read.
            return values(ObjectContainer.getObject(ctx), id, e);
        default:
            return OntCC.singleton(wrap(id, e));
        }
    }

    /**
     * The id of an entity that name() does not read further: an ontology, a type or an object.
     */
    private Object wrap(int id, Entity e) {
        switch (e) {
        case ONTOLOGY:
            return OntologyId.newId(id);
        case TYPE:
            return TypeId.newId(id);
        default:
            return ObjectId.newId(worker, id);
        }
    }

    /**
     * The values of a property of an object, typed by the property's range; none for an object
     * outside the property's domain. Dates read as the text of DateHelper, as QueryValues reads
     * them back.
     */
    private OntCollection values(Object ctx, int prop, Entity kind) {
        // A context that is not an object, such as text or no '.', has no property values.
        if (!(ctx instanceof ObjectId)) return OntCC.newCol();
        int obj = ((ObjectId) ctx).id();
        Integer domain = worker.domain(prop);
        // A property without a domain applies to every object.
        if (domain != null && !RHelper.isInstanceOf(worker, obj, domain)) return OntCC.newCol();
        if (kind == Entity.OPROPERTY) return new SimpleCol(worker, worker.objects(obj, prop));
        SimpleCol res = new SimpleCol(CollectionType.DATA_COL);
        Integer range = worker.range(prop);
        int r = range == null ? -1 : range;
        if (r == konto.INT_ID) {
            for (int v : worker.ints(obj, prop)) res.add(v);
        } else if (r == konto.LONG_ID) {
            for (long v : worker.longs(obj, prop)) res.add(v);
        } else if (r == konto.DATE_ID) {
            for (Date v : worker.dateTimes(obj, prop)) {
                // Each date is copied into a Date whose text is the DateHelper format, so printing
                // and string comparison see that format.
                res.add(new Date(v.getTime()) {
                    public String toString() {
                        return DateHelper.format(this);
                    }
                });
            }
        } else if (r == konto.BOOLEAN_ID) {
            for (boolean v : worker.booleans(obj, prop)) res.add(v);
        } else if (r == konto.DOUBLE_ID) {
            // Doubles are read from stored text and parsed, so a stored value that is not a number
            // makes this step throw.
            for (String v : worker.strings(obj, prop)) res.add(Double.valueOf(v));
        } else {
            Collections.addAll(res, worker.strings(obj, prop));
        }
        return res;
    }

    private OntCollection filter(OntCollection base, Token cond) {
        OntCollection res = OntCC.newCol(base.isObjCol() ? CollectionType.OBJECT_COL : CollectionType.UNDEF_COL);
        for (Object e : base) {
            // Each element is its own '.' for the condition; it is kept when the condition's
            // result is true as truth() reads it.
            if (truth(eval(cond, e))) res.add(e);
        }
        return res;
    }

    /**
     * Ascending by the first value of the key, stable; elements without a key come first.
     */
    private OntCollection sort(OntCollection base, Token key) {
        List<Object[]> pairs = new ArrayList<Object[]>(base.size());
        for (Object e : base) {
            OntCollection k = eval(key, e);
            // Only the first value of the key counts, and an element whose key is empty gets null.
            pairs.add(new Object[] { e, k.isEmpty() ? null : ObjectContainer.getObject(k.get(0)) });
        }
        // Collections.sort is stable, so elements with equal keys keep their input order.
        Collections.sort(pairs, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return compareValues(a[1], b[1]);
            }
        });
        OntCollection res = OntCC.newCol(base.isObjCol() ? CollectionType.OBJECT_COL : CollectionType.UNDEF_COL);
        for (Object[] pair : pairs) res.add(pair[0]);
        return res;
    }

    @SuppressWarnings("unchecked")
    private int compareValues(Object a, Object b) {
        // Null sorts before anything else, e.g. compare(null, 3) is -1 and two nulls are equal.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by value, e.g. Integer 2 is less than Double
            // 2.5.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Two values of one Comparable class use their own order; mixed classes fall back to
        // comparing text, e.g. a date against text compares formatted dates.
        if (a instanceof Comparable && !(a instanceof Number) && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return text(a).compareTo(text(b));
    }

    private OntCollection operation(Token t, Object ctx) {
        Operation op = Operation.values()[t.value];
        Token left = t.getSeq().get(0);
        switch (op) {
        case NOT:
            return OntCC.singleton(Boolean.valueOf(!truth(eval(left, ctx))));
        case AND:
            // Java's && and || skip the right operand once the left decides the result.
            return OntCC.singleton(Boolean.valueOf(truth(eval(left, ctx)) && truth(eval(t.getSeq().get(1), ctx))));
        case OR:
            return OntCC.singleton(Boolean.valueOf(truth(eval(left, ctx)) || truth(eval(t.getSeq().get(1), ctx))));
        case EQ: {
            OntCollection r = eval(t.getSeq().get(1), ctx);
            // Equality holds when any pair of values is the same, e.g. {1,2} = {2,3} is true, and
            // an empty side always gives false.
            for (Object a : eval(left, ctx)) {
                for (Object b : r) {
                    if (same(ObjectContainer.getObject(a), ObjectContainer.getObject(b))) return OntCC.singleton(Boolean.TRUE);
                }
            }
            return OntCC.singleton(Boolean.FALSE);
        }
        case PLUS: {
            OntCollection r = eval(t.getSeq().get(1), ctx);
            OntCollection res = OntCC.newCol();
            for (Object a : eval(left, ctx)) {
                // Every pair is added, so {1,2} + {10} gives {11,12} and an empty side gives an
                // empty result.
                for (Object b : r) res.add(plus(ObjectContainer.getObject(a), ObjectContainer.getObject(b)));
            }
            return res;
        }
        default:
            throw error(t, "Unsupported operation " + op);
        }
    }

    /**
     * Equality of two values; numbers by value, a number or a date and a string by text.
     */
    private static boolean same(Object a, Object b) {
        if (a.equals(b)) return true;
        if (a instanceof Number && b instanceof Number) {
            // Mixed numbers compare as doubles when either is a Double, else as longs, so Integer
            // 1 equals Long 1 although equals is false.
            if (a instanceof Double || b instanceof Double) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if ((a instanceof Number || a instanceof Date) && b instanceof String
                || a instanceof String && (b instanceof Number || b instanceof Date)) {
            // Text against a number or a date compares the text, e.g. "5" equals 5.
            return a.toString().equals(b.toString());
        }
        return false;
    }

    private Object plus(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // A Double on either side gives a double sum; otherwise the sum is done in long.
            if (a instanceof Double || b instanceof Double) return ((Number) a).doubleValue() + ((Number) b).doubleValue();
            long sum = ((Number) a).longValue() + ((Number) b).longValue();
            // The result stays an Integer only when both operands are Integers and the sum fits,
            // e.g. 2000000000 + 2000000000 gives a Long.
            if (a instanceof Integer && b instanceof Integer && sum == (int) sum) return Integer.valueOf((int) sum);
            return Long.valueOf(sum);
        }
        // Anything other than two numbers is joined as text, e.g. "a" + 1 gives "a1".
        return text(a) + text(b);
    }

    // ---- functions

    /**
     * The definition a call names. Without a prefix the default namespace is tried, then the
     * built-in ones.
     */
    private FunctionDef function(Token t) {
        FunctionDef def;
        if (t.prefix != null) {
            // A prefixed call is looked up only in the namespace its prefix maps to.
            def = functions.find(konto.getTokenURI(t) + "#" + t.name);
        } else {
            def = functions.find(functionNamespace(null) + "#" + t.name);
            if (def == null) def = functions.find(BUILTIN + "#" + t.name);
            if (def == null) def = functions.find(XML + "#" + t.name);
        }
        if (def == null) throw error(t, "Unknown function " + (t.prefix == null ? "" : t.prefix + ":") + t.name);
        return def;
    }

    /**
     * Calls the overload that matches the context and the arguments, the most specific one if
     * several do. Arguments are evaluated with argCtx as '.'.
     */
    private OntCollection call(Token t, FunctionDef def, Object context, Object argCtx) {
        int n = t.getSeq().size();
        // Slot 0 holds the context and slots 1 to n the argument collections, matching the arity
        // check below.
        Object[] args = new Object[n + 1];
        args[0] = context;
        for (int i = 0; i < n; i++) args[i + 1] = eval(t.getSeq().get(i), argCtx);
        List<FunctionType> types = def.getTypes();
        int best = -1;
        for (int i = 0; i < types.size(); i++) {
            FunctionType ft = types.get(i);
            // The arity counts arguments only; a later match replaces the best only when compare
            // returns 1, so between equally specific signatures the earlier one is used.
            if (ft.getArity() == n && ft.matches(konto, args) && (best == -1 || ft.compare(konto, types.get(best)) == 1)) {
                best = i;
            }
        }
        if (best == -1) throw error(t, "No signature of " + def.getName() + " fits the arguments");
        Object body = def.getBody(best);
        // A Java body gets this interpreter and the arguments, and its result is turned into a
        // collection; any other body is a def's token.
        if (body instanceof FunctionDef.Body) return toCol(((FunctionDef.Body) body).call(this, args));
        return callDef((Token) body, args);
    }

    /**
     * Runs a def in a new local frame: parameter i is local number -i. The result is that of
     * the last statement, or of return or break.
     */
    @SuppressWarnings("unchecked")
    private OntCollection callDef(Token def, Object[] args) {
        Object[] info = (Object[]) def.data;
        int params = (Integer) info[0];
        // The data array holds parameter count, frame size and name map; the frame always has at
        // least one slot.
        Object[] frame = new Object[Math.max((Integer) info[1], 1)];
        // Arguments are copied in order into the first frame slots, skipping the context in
        // args[0].
        for (int i = 0; i < params; i++) frame[i] = args[i + 1];
        // A collection context, as a collection-wise call passes, gives the body no '.'.
        Object ctx = args[0] instanceof OntCollection ? null : args[0];
        vars.pushEnv(frame, (HashMap<String, Integer>) info[2]);
        try {
            OntCollection res = null;
            for (Token st : def.getSeq()) res = statement(st, ctx);
            // Declarations yield null, so a body whose last statement is a declaration returns an
            // empty collection.
            return res == null ? OntCC.newCol() : res;
        } catch (ReturnException e) {
            return toCol(e.getResult());
        } catch (BreakException e) {
            // A break's result is already a collection, so it is returned as it is.
            return e.getResult();
        } finally {
            // The frame is popped even when the body throws, so the caller's variables are visible
            // again.
            vars.popEnv();
        }
    }

    // ---- XML

    /**
     * Builds an XML element: attributes, then texts and the values of the expressions. Elements
     * among the values become children, other values text.
     */
    private int element(Token t, Object ctx) {
        // XML literals are stored as entities of the XML ontology, so that ontology has to be
        // loaded first.
        if (worker.entity(XML) != Entity.ONTOLOGY) throw error(t, "XML literals need require of " + XML);
        int el = XMLHelper.newElement(worker, t.name);
        for (Token part : t.getSeq()) {
            if (part.type == TokenType.KEY_PROP) {
                // Attribute tokens carry the attribute value as a String in their data.
                XMLHelper.addAttribute(worker, el, part.name, (String) part.data);
            } else if (part.type == TokenType.STRING) {
                XMLHelper.addText(worker, el, (String) part.data);
            } else if (part.type == TokenType.EMBEDDED_LANG) {
                // A nested literal becomes a child element, built with the same '.'.
                XMLHelper.addChild(worker, el, element(part, ctx));
            } else {
                for (Object v : eval(part, ctx)) {
                    v = ObjectContainer.getObject(v);
                    // Only an object that is an XML element becomes a child; every other value,
                    // objects included, is added as its text.
                    if (v instanceof ObjectId && XMLHelper.isElement(worker, ((ObjectId) v).id())) {
                        XMLHelper.addChild(worker, el, ((ObjectId) v).id());
                    } else {
                        XMLHelper.addText(worker, el, text(v));
                    }
                }
            }
        }
        return el;
    }

    // ---- values

    /**
     * Truth as OntCC.normalize sees it: nothing and false are false.
     */
    static boolean truth(OntCollection c) {
        Object n = OntCC.normalize(c);
        return !(n instanceof OntCollection && ((OntCollection) n).isEmpty()) && !Boolean.FALSE.equals(n);
    }

    static OntCollection toCol(Object v) {
        // Null becomes an empty collection, an OntCollection is used as is, other collections are
        // copied into a new one, and any other value is wrapped as a singleton.
        if (v == null) return OntCC.newCol();
        if (v instanceof OntCollection) return (OntCollection) v;
        if (v instanceof Collection) return OntCC.newCol((Collection) v);
        return OntCC.singleton(v);
    }

    /**
     * The text of a value; entities by their names.
     */
    public String text(Object v) {
        v = ObjectContainer.getObject(v);
        // An entity id is written as the name the worker has for it, and a date in the DateHelper
        // format.
        if (v instanceof EntityId) return worker.name(((EntityId) v).id());
        if (v instanceof Date) return DateHelper.format((Date) v);
        return String.valueOf(v);
    }

    private int entity(Token t, Entity kind) {
        String name = konto.getFullName(t);
        // The message names the expected kind, e.g. a name that is not a class gives "Unknown
        // ontclass" followed by the full name.
        if (worker.entity(name) != kind) throw error(t, "Unknown " + kind.name().toLowerCase() + " " + name);
        return worker.id(name);
    }

    private static RuntimeException error(Token t, String message) {
        // The message ends with the token's position, the marker that located() looks for.
        return new RuntimeException(message + " (at " + t.position() + ")");
    }

    /**
     * Adds the token's place to an exception that has none. Control flow and exceptions that
     * ExceptionPass passes stay as they are.
     */
    private static RuntimeException located(RuntimeException e, Token t) {
        if (e instanceof ReturnException || e instanceof BreakException || e instanceof LabelException
                || ExceptionPass.isPassed(e)) {
            return e;
        }
        // A null message becomes the text "null".
        String m = String.valueOf(e.getMessage());
        // A message that already carries a place keeps it, so the innermost token's place is the
        // one reported.
        if (m.contains("(at [")) return e;
        // The original exception is kept as the cause.
        return new RuntimeException(m + " (at " + t.position() + ")", e);
    }

}
