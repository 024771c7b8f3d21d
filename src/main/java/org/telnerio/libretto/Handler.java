package org.telnerio.libretto;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.box2model.BoxConnection;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.debug.Debug;
import org.telnerio.libretto.function.ModelFuncs;
import org.telnerio.libretto.getchar.CharStream;
import org.telnerio.libretto.parser.FunctionTable;
import org.telnerio.libretto.parser.LQuery;
import org.telnerio.libretto.parser.Parser;
import org.telnerio.libretto.parser.Token;
import org.telnerio.libretto.parser.sql.SQLParser;

/**
 * The language engine of one QContext: the live prefix map (prefix "" is the default
 * ontology), the function table with the built-ins and the user defs, and the output channel of
 * printing functions. A fresh handler maps xsd and fn to http://telnerio.org/ (the built-in
 * types and functions) and v to http://xml.telnerio.org/.
 */
public class Handler {

    /**
     * Debug flag of the Debug driver: execute then also keeps the parsed program in
     * Debug.progseq.
     */
    public static boolean DEBUG = false;

    private final Map<String, String> mapping;
    private final FunctionTable functions;
    private PrintWriter printWriter;

    public Handler() {
        mapping = new LinkedHashMap<String, String>();
        mapping.put("xsd", "http://telnerio.org/");
        mapping.put("fn", "http://telnerio.org/");
        mapping.put("v", "http://xml.telnerio.org/");
        functions = new FunctionTable();
        ModelFuncs.register(functions);
    }

    /**
     * A copy with its own prefix map and function table.
     */
    public Handler(Handler src) {
        mapping = new LinkedHashMap<String, String>(src.mapping);
        functions = new FunctionTable(src.functions);
        printWriter = src.printWriter;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    public String getPrefixByURI(String uri) {
        for (Map.Entry<String, String> e : mapping.entrySet()) {
            if (e.getValue().equals(uri)) return e.getKey();
        }
        return null;
    }

    public void setPrintWriter(PrintWriter writer) {
        printWriter = writer;
    }

    public PrintWriter getPrintWriter() {
        return printWriter;
    }

    public FunctionTable getFunctions() {
        return functions;
    }

    /**
     * Parses the program, then runs its statements in order. Returns one result per statement:
     * an OntCollection, or null for a declaration.
     */
    public Collection<Collection> execute(LocalContext lc, String text) {
        CharStream in = CharStream.createCharStream();
        in.rewindString(text);
        return execute(lc, in);
    }

    /**
     * The same over a Reader; a '\0' char ends the input.
     */
    public Collection<Collection> execute(LocalContext lc, Reader reader) {
        return execute(lc, charStream(reader));
    }

    private static CharStream charStream(Reader reader) {
        CharStream in = CharStream.createCharStream();
        in.rewind(reader, "");
        return in;
    }

    private Collection<Collection> execute(LocalContext lc, CharStream in) {
        Parser parser = new Parser(lc.vars);
        parser.reset(in);
        Token program = parser.getProgram();
        if (DEBUG) Debug.progseq = program.getSeq();
        Interp interp = new Interp(lc);
        List<Collection> results = new ArrayList<Collection>(program.getSeq().size());
        for (Token statement : program.getSeq()) {
            try {
                results.add(interp.statement(statement, null));
            } catch (ReturnException e) {
                throw new RuntimeException(e.getMessage() + " (at " + statement.position() + ")", e);
            } catch (BreakException e) {
                throw new RuntimeException(e.getMessage() + " (at " + statement.position() + ")", e);
            }
        }
        return results;
    }

    /**
     * The result of the last statement (empty if there is none).
     */
    public Collection query(LocalContext lc, String text) {
        Collection last = OntCC.newCol();
        for (Collection c : execute(lc, text)) last = c;
        return last;
    }

    /**
     * Runs a program for its declarations.
     */
    public void load(LocalContext lc, Reader reader) {
        execute(lc, reader);
    }

    /**
     * A prepared query over the context. Its i-th '?' reads the variable "i", which
     * LQuery.setString binds (i = 0..9).
     */
    public LQuery createQuery(LocalContext lc, String text) {
        for (int i = 0; i < 10; i++) lc.vars.putVar(String.valueOf(i));
        Parser parser = new Parser(lc.vars);
        parser.setQuestionVarPrefix("");
        return new LQuery(parser, new Interp(lc), text);
    }

    /**
     * Writes SQL CREATE TABLE / INSERT / COMMIT statements as the Libretto text of SQL2Path.
     */
    public void sql2path(Reader reader, Writer writer, String ontURI) {
        new SQLParser(charStream(reader)).sql2path(writer, ontURI);
    }

    /**
     * Builds the SQL tables and rows as classes and objects of the ontology ontURI in the box.
     */
    public void sql2ontobox(BoxWorker worker, Reader reader, String ontURI) {
        new SQLParser(charStream(reader)).sql2ontobox(ontURI, new BoxConnection(worker));
    }

    /**
     * Writes the box's own ontologies as a Libretto program that builds them on an empty box.
     */
    public void box2libretto(BoxWorker worker, Writer writer) throws IOException {
        new Box2Libretto(worker, writer).write();
    }

}
