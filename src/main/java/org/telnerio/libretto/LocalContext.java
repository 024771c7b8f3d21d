package org.telnerio.libretto;

import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.parser.Token;
import org.telnerio.libretto.parser.VarTable;

/**
 * One execution: the handler (prefixes and functions), the worker and the variables, plus the
 * worker's ids of the built-in types.
 */
public class LocalContext {

    public final int INT_ID;
    public final int STRING_ID;
    public final int DOUBLE_ID;
    public final int DATE_ID;
    public final int BOOLEAN_ID;
    public final int LONG_ID;
    public final int ONTOLOGY_ID;
    public final int TPROPERTY_ID;
    public final int OPROPERTY_ID;
    public final int CLASS_ID;
    public final int TYPE_ID;

    private final Handler handler;
    private final BoxWorker worker;
    final VarTable vars;

    /**
     * The VarTable is used as it is, so one table can serve several executions.
     */
    public LocalContext(Handler handler, BoxWorker worker, VarTable vars) {
        this.handler = handler;
        this.worker = worker;
        this.vars = vars;
        INT_ID = typeId("int");
        STRING_ID = typeId("string");
        DOUBLE_ID = typeId("double");
        DATE_ID = typeId("date");
        BOOLEAN_ID = typeId("boolean");
        LONG_ID = typeId("long");
        ONTOLOGY_ID = typeId("ontology");
        TPROPERTY_ID = typeId("tproperty");
        OPROPERTY_ID = typeId("oproperty");
        CLASS_ID = typeId("class");
        TYPE_ID = typeId("type");
    }

    public LocalContext(Handler handler, BoxWorker worker) {
        this(handler, worker, new VarTable());
    }

    private int typeId(String local) {
        Integer id = worker.id("http://telnerio.org/#" + local);
        return id == null ? -1 : id;
    }

    public BoxWorker getWorker() {
        return worker;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Registers the variable if it is new and sets its value.
     */
    public void setVar(String name, Object value) {
        vars.putVarValue(vars.putVar(name), value);
    }

    /**
     * The URI the token's prefix maps to; no prefix means the default ontology (prefix "").
     */
    public String getTokenURI(Token token) {
        String prefix = token.prefix == null ? "" : token.prefix;
        String uri = handler.getMapping().get(prefix);
        if (uri == null) {
            String what = prefix.isEmpty() ? "Default ontology is not set (name " + token.name + ")" : "Unknown prefix " + prefix;
            throw new RuntimeException(what + " (at " + token.position() + ")");
        }
        return uri;
    }

    public String getFullName(Token token) {
        return getTokenURI(token) + "#" + token.name;
    }

}
