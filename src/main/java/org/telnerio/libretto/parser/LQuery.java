/*
 * Wraps one parsed query and runs it through Interp. Both constructors reset the shared Parser on
 * the query text, restart its question-variable numbering and parse a query into a throwaway
 * PROGRAM token's sequence. Up to ten positional string values, indices 0 to 9, are stored by
 * setString and written into the parser's variable table under the names "0" to "9" at the start
 * of each run. execute() evaluates the whole query as a path, while execute(Object) evaluates the
 * query's first element as a predicate on a given value; both pass their results through
 * convertTokens, which turns quoted entity tokens into id objects.
 */
package org.telnerio.libretto.parser;

import java.util.Collection;

import org.fenvara.model.OntObject;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.libretto.Interp;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.M;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.OPropertyId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.adapter.PropertyId;
import org.telnerio.libretto.adapter.TPropertyId;
import org.telnerio.libretto.adapter.TypeId;
import org.telnerio.libretto.collection.CollectionType;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.function.ModelFuncs;
import org.telnerio.libretto.getchar.CharStream;

public class LQuery {

    /**
     * Root token of the parsed query, set once in the constructor.
     */
    protected final Token query;

    protected final Interp interp;

    protected final Parser parser;

    /**
     * Ten positional values; null means the slot was never set and is skipped at run time.
     */
    protected final Object[] localVars;

    protected final LocalContext konto;

    /**
     * Order matters: the parser is reset on the stream and its numbering restarted before getQuery
     * parses.
     */
    public LQuery(Parser p, Interp i, String querystring) {
        this.parser = p;
        this.interp = i;
        localVars = new Object[10];
        // Explicit, though a new array's elements already start as null.
        for (int j=0;j<10;j++) {
            localVars[j] = null;
        }
        CharStream in = CharStream.createCharStream();
        in.rewindString(querystring);
        parser.reset(in);
        parser.resetQuestionVarNum();
        
        // The PROGRAM token only supplies a sequence for getQuery to fill.
        Token program = new Token(TokenType.PROGRAM, 0, null);
        Sequence qseq = program.getSeq();
        query = parser.getQuery(qseq, null);
        konto = i.konto;
    }

    /**
     * Same steps as the string constructor, reading from the given stream instead.
     */
    public LQuery(Parser p, Interp i, CharStream in) {
        parser = p;
        interp = i;
        localVars = new Object[10];
        for (int j=0;j<10;j++) {
            localVars[j] = null;
        }
        parser.reset(in);
        parser.resetQuestionVarNum();
        
        Token program = new Token(TokenType.PROGRAM, 0, null);
        Sequence qseq = program.getSeq();
        query = parser.getQuery(qseq, null);
        konto = i.konto;
    }

    /**
     * Only stores the value; it reaches the variable table at the next execute call and stays set
     * for later runs.
     */
    public void setString(int idx, String val) {
        if (idx<0 || idx>9) {
            throw new IllegalArgumentException("The index of query setString should belong to 0..9");
        }
        localVars[idx] = val;
    }

    public Collection execute() {
        // set local vars if needed
        int varnum;
        for (int j=0; j<10;j++) {
            if (localVars[j]!=null) {
                // The slot index is turned into the variable name, e.g. slot 2 is looked up as
                // "2".
                varnum = parser.vars.checkVar(String.valueOf(j));
                parser.vars.putVarValue(varnum, localVars[j]);
            }
        }
        Collection res = interp.computePath(query);
        res = convertTokens(konto, res);
        return res;
    }

    /**
     * Wraps obj in a singleton collection and runs execute(Object) on it.
     */
    public Object execute1(OntObject obj) {
        return this.execute(OntCC.singleton(obj));
    }

    /**
     * Ontology, class and property ids are turned into quoted entities before evaluation, element
     * by element when the value is a collection; other values pass through unchanged.
     */
    public OntCollection execute(Object curvalue) {
        if (curvalue instanceof Collection) {
            Collection col = (Collection) curvalue;
            OntCollection res = OntCC.newCol(CollectionType.UNDEF_COL, col.size());
            for (Object o : col) {
                if (o instanceof OntologyId) {
                    o = ModelFuncs.createQuotedOntology(konto, (OntologyId) o);
                } else if (o instanceof ClassId) {
                    o = ModelFuncs.createQuotedClass(konto, ((ClassId) o).id());
                } else if (o instanceof PropertyId) {
                    o = ModelFuncs.createQuotedProperty(konto, ((PropertyId) o).id());
                }
                res.addAllTyped(o);
            }
            curvalue = res;
        } else if (curvalue instanceof OntologyId) {
            curvalue = ModelFuncs.createQuotedOntology(konto, (OntologyId) curvalue);
        } else if (curvalue instanceof ClassId) {
            curvalue = ModelFuncs.createQuotedClass(konto, ((ClassId) curvalue).id());
        } else if (curvalue instanceof PropertyId) {
            curvalue = ModelFuncs.createQuotedProperty(konto, ((PropertyId) curvalue).id());
        }
        // set local vars if needed
        int varnum;
        for (int j=0; j<10;j++) {
            if (localVars[j]!=null) {
                varnum = parser.vars.checkVar(String.valueOf(j));
                parser.vars.putVarValue(varnum, localVars[j]);
            }
        }
        Sequence seq = query.getSeq();
        Token q = seq.get(0);
        // Only the first element of the query's sequence is evaluated, in compute mode, against
        // the prepared value.
        Object res = interp.calcPredicate(curvalue, q, M.P_COMPUTE, null, null, null);
        // A single result is wrapped so callers always receive a collection.
        if (! (res instanceof OntCollection) ) {
            res = OntCC.singleton(res);
        }
        res = convertTokens(konto, (OntCollection) res);
        return (OntCollection) res;
    }

    /**
     * Non-token elements are copied unchanged; each token is unwrapped to its quoted entity and
     * replaced by an id object resolved through the context's BoxWorker.
     */
    public static OntCollection convertTokens(LocalContext konto, Collection input) {
        OntCollection output = OntCC.newCol();
        Object o;
        for (Object oo : input) {
            if ((o = oo) instanceof Token) {
                Token entity = ModelFuncs.getQuotedEntity(o);

                BoxWorker worker = konto.getWorker();

                // An ASTERISK entity stands for an ontology: its URI is resolved as an ONTOLOGY
                // id.
                if (entity.getType() == TokenType.ASTERISK) {
                    o = konto.getTokenURI(entity);
                    o = OntologyId.newId(worker.resolve((String) o, Entity.ONTOLOGY));
                } else {
                    // Other entities are found by full name; an unknown name throws
                    // IllegalStateException.
                    o = konto.getFullName(entity);
                    String name = (String) o;
                    Entity e = worker.entity(name);
                    if (e == null)
                        throw new IllegalStateException("Unexpected:" + o);

                    int id = worker.id(name);
                    // The entity kind picks the id class; any kind not listed, including ONTOLOGY
                    // reached by name, throws.
                    switch (e) {
                    case ONTCLASS:
                        o = ClassId.newId(id);
                        break;
                    case ONTOBJECT:
                        o = ObjectId.newId(worker, id);
                        break;
                    case OPROPERTY:
                        o = OPropertyId.newId(id);
                        break;
                    case TPROPERTY:
                        o = TPropertyId.newId(id);
                        break;
                    case TYPE:
                        o = TypeId.newId(id);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected:" + e.toString() + ", " + o);
                    }

                }
            }
            output.addAllTyped(o);
        }
        return output;
    }

    public Token getQuery() {
        return query;
    }


}
