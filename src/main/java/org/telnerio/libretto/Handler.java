package org.telnerio.libretto;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.telnerio.libretto.parser.FunctionTable;

/**
 * The language engine of one QContext: prefix map, function table and output channel.
 */
public class Handler {

    public static boolean DEBUG = false;

    private final Map<String, String> mapping;
    private final FunctionTable functions;
    private PrintWriter printWriter;

    public Handler() {
        mapping = new LinkedHashMap<String, String>();
        functions = new FunctionTable();
    }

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

    public Collection<Collection> execute(LocalContext lc, String text) {
        throw new UnsupportedOperationException();
    }

    public Collection<Collection> execute(LocalContext lc, Reader reader) {
        throw new UnsupportedOperationException();
    }

    public Collection query(LocalContext lc, String text) {
        throw new UnsupportedOperationException();
    }

    public void load(LocalContext lc, Reader reader) {
        throw new UnsupportedOperationException();
    }

}
