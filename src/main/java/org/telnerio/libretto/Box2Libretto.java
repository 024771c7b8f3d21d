package org.telnerio.libretto;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireLevel;

/**
 * Writes the content of a box as a Libretto program (Handler.box2libretto). Every ontology gets
 * a prefix o1, o2, ...: the box's own ontologies through {@code ontology}, required ones through
 * {@code require}, the others (the built-in one, indirectly required ones) through
 * {@code prefix}. Then the own classes with their superclasses, the properties of each class,
 * the objects with their classes and data values, and last the object values. Types,
 * annotations other than the cardinalities, properties without domain or range and objects
 * whose local name the lexer does not read as a name have no Libretto form and are left out; so
 * is the ontology "|".
 */
class Box2Libretto {

    private static final String BUILTIN = "http://telnerio.org/";

    private final BoxWorker worker;
    private final Writer out;
    private final Map<Integer, String> prefixes = new HashMap<Integer, String>();
    private final List<Integer> own = new ArrayList<Integer>();
    private final Set<Integer> written = new HashSet<Integer>();

    Box2Libretto(BoxWorker worker, Writer out) {
        this.worker = worker;
        this.out = out;
    }

    void write() throws IOException {
        for (int ont : worker.ontologies()) {
            String uri = worker.name(ont);
            if (uri.equals("|")) continue;
            String prefix = "o" + (prefixes.size() + 1);
            prefixes.put(ont, prefix);
            RequireLevel level = worker.isRequired(ont);
            if (level == RequireLevel.DIRECT) {
                line("require " + prefix + " " + string(uri));
            } else if (level == RequireLevel.INDIRECT || uri.equals(BUILTIN)) {
                line("prefix " + prefix + " " + string(uri));
            } else {
                line("ontology " + prefix + " " + string(uri));
                own.add(ont);
            }
        }
        for (int ont : own) {
            for (int cl : worker.classes(ont)) writeClass(cl);
        }
        for (int ont : own) writeProperties(ont);
        List<Integer> withObjectValues = new ArrayList<Integer>();
        for (int ont : own) {
            for (int obj : worker.objects(ont)) {
                if (readable(obj) && writeObject(obj)) withObjectValues.add(obj);
            }
        }
        for (int obj : withObjectValues) {
            StringBuilder sb = new StringBuilder();
            for (int prop : worker.oprops(obj)) {
                if (!writable(prop)) continue;
                List<String> values = new ArrayList<String>();
                for (int v : worker.objects(obj, prop)) {
                    if (readable(v)) values.add("&" + name(v));
                }
                assign(sb, prop, values);
            }
            line("&" + name(obj) + " { " + sb + " }");
        }
    }

    /**
     * {@code class C extends D, E}, after its own superclasses.
     */
    private void writeClass(int cl) throws IOException {
        if (!own.contains(worker.ontology(cl)) || !written.add(cl)) return;
        StringBuilder sb = new StringBuilder("class " + name(cl));
        int[] supers = worker.classesDirect(cl);
        for (int i = 0; i < supers.length; i++) {
            writeClass(supers[i]);
            sb.append(i == 0 ? " extends " : ", ").append(name(supers[i]));
        }
        line(sb.toString());
    }

    /**
     * {@code class C { p[min,max] { range }, ... }} for each domain of the ontology's properties.
     */
    private void writeProperties(int ont) throws IOException {
        Map<Integer, StringBuilder> classes = new LinkedHashMap<Integer, StringBuilder>();
        List<Integer> props = new ArrayList<Integer>();
        for (int p : worker.tprops(ont)) props.add(p);
        for (int p : worker.oprops(ont)) props.add(p);
        for (int p : props) {
            if (!writable(p)) continue;
            Integer domain = worker.domain(p);
            Integer range = worker.range(p);
            StringBuilder sb = classes.get(domain);
            if (sb == null) classes.put(domain, sb = new StringBuilder());
            else sb.append(", ");
            sb.append(name(p));
            String min = worker.anno(p, Box.MIN_CARD);
            String max = worker.anno(p, Box.MAX_CARD);
            if (min != null || max != null) {
                sb.append('[').append(min == null ? "" : min).append(',').append(max == null ? "" : max).append(']');
            }
            sb.append(" { ").append(name(range)).append(" }");
        }
        for (Map.Entry<Integer, StringBuilder> e : classes.entrySet()) {
            line("class " + name(e.getKey()) + " { " + e.getValue() + " }");
        }
    }

    /**
     * {@code C &o { p := values, ... }} with the first class and the data values, then
     * {@code D &o { }} for each other class. Tells whether the object has object values.
     */
    private boolean writeObject(int obj) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int prop : worker.tprops(obj)) {
            if (!writable(prop)) continue;
            List<String> values = new ArrayList<String>();
            Integer range = worker.range(prop);
            String type = range == null ? "" : worker.name(range);
            if (type.equals(BUILTIN + "#int")) {
                for (int v : worker.ints(obj, prop)) values.add(v < 0 ? string(String.valueOf(v)) : String.valueOf(v));
            } else if (type.equals(BUILTIN + "#long")) {
                for (long v : worker.longs(obj, prop)) values.add(v < 0 ? string(String.valueOf(v)) : String.valueOf(v));
            } else {
                for (String v : worker.strings(obj, prop)) values.add(string(v));
            }
            assign(sb, prop, values);
        }
        int[] classes = worker.classesDirect(obj);
        String object = "&" + name(obj);
        line((classes.length == 0 ? "" : name(classes[0]) + " ") + object + " { " + sb + " }");
        for (int i = 1; i < classes.length; i++) line(name(classes[i]) + " " + object + " { }");
        return worker.oprops(obj).length > 0;
    }

    /**
     * A property without domain or range has no Libretto form, nor have its values.
     */
    private boolean writable(int prop) {
        return worker.domain(prop) != null && worker.range(prop) != null;
    }

    /**
     * Tells whether the lexer reads the local name as a name (Tokens.rawName): a letter or '_',
     * then letters, digits, '_' and '-'; "_" alone stands for a new object.
     */
    private boolean readable(int id) {
        String local = worker.local(id);
        for (int i = 0; i < local.length(); i++) {
            char c = local.charAt(i);
            if (!Character.isLetter(c) && c != '_' && (i == 0 || !Character.isDigit(c) && c != '-')) return false;
        }
        return !local.isEmpty() && !"_".equals(local);
    }

    private void assign(StringBuilder sb, int prop, List<String> values) {
        if (values.isEmpty()) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(name(prop)).append(" := ");
        if (values.size() == 1) {
            sb.append(values.get(0));
            return;
        }
        sb.append('(');
        for (int i = 0; i < values.size(); i++) sb.append(i == 0 ? "" : ", ").append(values.get(i));
        sb.append(')');
    }

    private String name(int id) {
        String prefix = prefixes.get(worker.ontology(id));
        if (prefix == null) throw new IllegalStateException("No Libretto name for " + worker.name(id));
        return prefix + ":" + worker.local(id);
    }

    /**
     * A "..." literal as CharStream.getString reads it.
     */
    private static String string(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private void line(String statement) throws IOException {
        out.write(statement);
        out.write(";\n");
    }

}
