/*
 * Fills a FunctionTable with the standard built-ins. Each one is a define call for its full name
 * plus one overload, and its body gets the context in args[0]. Built-ins that other modules add
 * with addBuiltin sit in a shared static list, and register copies that list into each table after
 * the standard ones. The quote helpers turn an ontology, class or property id into a QUOTE token.
 * That token holds a name token whose prefix is looked up in the context's handler by namespace
 * URI, and getQuotedEntity takes that name token back out.
 */
package org.telnerio.libretto.function;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.box.helper.XMLHelper;
import org.telnerio.libretto.Interp;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.ObjectContainer;
import org.telnerio.libretto.adapter.ClassId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.collection.SimpleCol;
import org.telnerio.libretto.parser.FunctionTable;
import org.telnerio.libretto.parser.LQuery;
import org.telnerio.libretto.parser.Token;
import org.telnerio.libretto.parser.TokenType;

/**
 * The built-in functions, and quoted entities: a QUOTE token around the entity's name token
 * (an ASTERISK with the prefix for an ontology), as LQuery reads them.
 */
public class ModelFuncs
{

    private static final Logger logger = Logger.getLogger("org.telnerio.libretto");

    /**
     * Full names are these bases with the local name appended, for example BUILTIN + "count".
     */
    private static final String BUILTIN = "http://telnerio.org/#";
    private static final String XML = "http://xml.telnerio.org/#";

    /**
     * Built-ins added by other modules (the Play plug-in's c()), as {full name, collection-wise,
     * type, body}.
     */
    private static final List<Object[]> added = new ArrayList<Object[]>();

    /**
     * Adds a built-in that every function table registered from now on gets.
     */
    public static synchronized void addBuiltin(String fullName, boolean collectionWise, FunctionType type,
            FunctionDef.Body body)
    {
        added.add(new Object[] {fullName, collectionWise, type, body});
    }

    /**
     * Registers the built-ins: under http://telnerio.org/ get-ontologies, get-all-classes, count and
     * lower-case, under http://xml.telnerio.org/ subclasses, logInfo and writeHTML.
     */
    public static void register(FunctionTable table)
    {
        // This one is collection-wise, so it is called once per context collection rather than
        // once per element.
        table.define(BUILTIN + "get-ontologies", true).add(FunctionType.readType(0, "0|*"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                SimpleCol res = new SimpleCol();
                for (int ont : ip.getWorker().ontologies()) res.add(OntologyId.newId(ont));
                return res;
            }
        });
        table.define(BUILTIN + "get-all-classes", false).add(FunctionType.readType(0, "0|"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                Object o = ObjectContainer.getObject(args[0]);
                // A quoted name token, such as one made by createQuotedOntology, is resolved back
                // to an id through LQuery before the check.
                if (o instanceof Token) o = LQuery.convertTokens(ip.konto, OntCC.singleton(o)).get(0);
                if (!(o instanceof OntologyId)) throw new RuntimeException("get-all-classes needs an ontology, not " + ip.text(o));
                SimpleCol res = new SimpleCol();
                for (int c : ip.getWorker().classes(((OntologyId) o).id())) res.add(ClassId.newId(c));
                return res;
            }
        });
        table.define(BUILTIN + "count", true).add(FunctionType.readType(0, "0|*"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                // Because count is collection-wise, args[0] is the whole context collection. A
                // context of three values gives 3.
                return Integer.valueOf(((OntCollection) args[0]).size());
            }
        });
        table.define(BUILTIN + "lower-case", false).add(FunctionType.readType(0, "0s"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                return ((String) ObjectContainer.getObject(args[0])).toLowerCase();
            }
        });
        table.define(XML + "subclasses", false).add(FunctionType.readType(0, "0c"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                SimpleCol res = new SimpleCol();
                for (int c : ip.getWorker().subclasses(((ClassId) ObjectContainer.getObject(args[0])).id()))
                {
                    res.add(ClassId.newId(c));
                }
                return res;
            }
        });
        table.define(XML + "logInfo", false).add(FunctionType.readType(0, "0|"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                // Output goes to the handler's writer when it has one, otherwise to the logger at
                // INFO. The argument is returned unchanged so the call can sit inside a path.
                PrintWriter out = ip.konto.getHandler().getPrintWriter();
                String text = ip.text(args[0]);
                if (out != null) out.println(text);
                else logger.info(text);
                return args[0];
            }
        });
        table.define(XML + "writeHTML", false).add(FunctionType.readType(0, "0|"), new FunctionDef.Body()
        {
            public Object call(Interp ip, Object[] args)
            {
                Object o = ObjectContainer.getObject(args[0]);
                BoxWorker worker = ip.getWorker();
                // Only an object id that the worker reports as an XML element can be exported.
                // Anything else fails with its text in the message.
                if (!(o instanceof ObjectId) || !XMLHelper.isElement(worker, ((ObjectId) o).id()))
                {
                    throw new RuntimeException("writeHTML needs an XML element, not " + ip.text(o));
                }
                StringWriter w = new StringWriter();
                XMLHelper.exportHTML(worker, w, ((ObjectId) o).id());
                return w.toString();
            }
        });
        // This takes the same lock as addBuiltin, so the list cannot change while it is read.
        // These run after the standard definitions, so an added overload with an equivalent type
        // replaces the standard one. If the name already exists, define returns the existing
        // definition and the collectionWise flag given here is not used.
        synchronized (ModelFuncs.class)
        {
            for (Object[] a : added)
            {
                table.define((String) a[0], (Boolean) a[1]).add((FunctionType) a[2], a[3]);
            }
        }
    }

    public static Object createQuotedOntology(LocalContext lc, OntologyId ont)
    {
        // An ontology is quoted as a bare prefix. Its token has no local name.
        return quote(lc, TokenType.ASTERISK, lc.getWorker().name(ont.id()), null);
    }

    public static Object createQuotedClass(LocalContext lc, int classId)
    {
        return quoteEntity(lc, classId);
    }

    public static Object createQuotedProperty(LocalContext lc, int propId)
    {
        return quoteEntity(lc, propId);
    }

    public static Token getQuotedEntity(Object quoted)
    {
        return ((Token) quoted).getSeq().get(0);
    }

    private static Object quoteEntity(LocalContext lc, int id)
    {
        // The entity's full name is split into its ontology URI, which picks the prefix, and its
        // local name.
        SplittedName sn = NameHelper.splitName(lc.getWorker().name(id));
        return quote(lc, TokenType.QNAME, sn.ontology(), sn.local());
    }

    private static Token quote(LocalContext lc, TokenType type, String uri, String local)
    {
        String prefix = lc.getHandler().getPrefixByURI(uri);
        if (prefix == null) throw new IllegalStateException("No prefix maps to " + uri);
        // Value 1 marks an ASTERISK as a single '*', which is what Parser accepts after '`'. A
        // QNAME gets 0.
        Token entity = new Token(type, type == TokenType.ASTERISK ? 1 : 0, null);
        entity.prefix = prefix;
        entity.name = local;
        Token quote = new Token(TokenType.QUOTE, 0, null);
        quote.getSeq().add(entity);
        return quote;
    }

}
