/*
 * Builds XML-shaped data as box objects and writes it back out as HTML. create declares the schema
 * once through WHelper builders; newElement, addAttribute, addText and addChild then build a tree
 * of lightweight nodes linked by the attribute and child oproperties, each time looking up the
 * schema entity by its full name, so create must have run on the box first. exportHTML walks that
 * tree depth first from one element, writing each node's tag, attributes and text in the order the
 * worker returns them.
 */
package org.telnerio.box.helper;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;

/**
 * XML elements as box objects, in the schema of the ontology http://xml.telnerio.org/: an
 * Element has a tag, Attributes (name and value) and child Nodes; a Text node holds text.
 * Element and Text nodes are lightweight objects (BoxWriter.newLWObject).
 */
public class XMLHelper {

    public static final String ONT = "http://xml.telnerio.org/";
    public static final String NODE = ONT + "#Node";
    public static final String ELEMENT = ONT + "#Element";
    public static final String TEXT = ONT + "#Text";
    public static final String ATTRIBUTE = ONT + "#Attribute";
    private static final String TAG = ONT + "#tag";
    private static final String ATTRIBUTES = ONT + "#attribute";
    private static final String CHILDREN = ONT + "#child";
    private static final String NAME = ONT + "#name";
    private static final String VALUE = ONT + "#value";
    private static final String TEXT_VALUE = ONT + "#text";

    /**
     * HTML elements that have no end tag.
     */
    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    /**
     * Creates the XML ontology and its schema.
     */
    public static void create(BoxWorker worker) {
        // The ontology comes first, since every class and property declared below has its full
        // name inside it.
        worker.write().newOntology(ONT);
        WHelper.ontclass(worker, NODE);
        // Attribute is no subclass of Node, so it stays outside the range of the child property
        // and hangs only off the attribute property.
        WHelper.ontclass(worker, ATTRIBUTE)
                .tprop(NAME, "http://telnerio.org/#string", 1)
                .tprop(VALUE, "http://telnerio.org/#string", 1);
        // A null maxCard writes no #maxcard annotation, so an element may hold any number of
        // attributes and children, while tag is limited to one value.
        WHelper.ontclass(worker, ELEMENT)
                .subclassof(NODE)
                .tprop(TAG, "http://telnerio.org/#string", 1)
                .oprop(ATTRIBUTES, ATTRIBUTE, null)
                .oprop(CHILDREN, NODE, null);
        // Text is also a Node, which is what lets write() tell text apart from elements among an
        // element's children.
        WHelper.ontclass(worker, TEXT)
                .subclassof(NODE)
                .tprop(TEXT_VALUE, "http://telnerio.org/#string", 1);
    }

    /**
     * True if the id is an Element object; false also when there is no XML ontology.
     */
    public static boolean isElement(BoxWorker worker, int id) {
        return isA(worker, id, ELEMENT);
    }

    /**
     * The class id is looked up first so that a box without the XML ontology answers false rather
     * than testing against a missing class; the entity check keeps classes and properties out
     * before the instance test.
     */
    private static boolean isA(BoxWorker worker, int id, String cls) {
        Integer c = worker.id(cls);
        return c != null && worker.entity(id) == Entity.ONTOBJECT && RHelper.isInstanceOf(worker, id, c);
    }

    public static int newElement(BoxWorker worker, String tag) {
        int el = newNode(worker, ELEMENT);
        worker.write().addString(el, worker.id(TAG), tag);
        return el;
    }

    private static int newNode(BoxWorker worker, String cls) {
        BoxWriter writer = worker.write();
        // The node gets no full name here, so it is found through the element that links to it.
        int node = writer.newLWObject();
        writer.addObjectClass(node, worker.id(cls));
        return node;
    }

    /**
     * Each call makes a new Attribute node, even when the element already has one of that name, so
     * a repeated name is written twice on export.
     */
    public static void addAttribute(BoxWorker worker, int element, String name, String value) {
        BoxWriter writer = worker.write();
        int attr = newNode(worker, ATTRIBUTE);
        writer.addString(attr, worker.id(NAME), name);
        writer.addString(attr, worker.id(VALUE), value);
        writer.addObject(element, worker.id(ATTRIBUTES), attr);
    }

    public static void addChild(BoxWorker worker, int element, int child) {
        worker.write().addObject(element, worker.id(CHILDREN), child);
    }

    /**
     * Text gets a node of its own and is appended as a child, so text and elements can interleave
     * under one element.
     */
    public static void addText(BoxWorker worker, int element, String text) {
        int node = newNode(worker, TEXT);
        worker.write().addString(node, worker.id(TEXT_VALUE), text);
        addChild(worker, element, node);
    }

    /**
     * Writes the element as HTML, with text and attribute values escaped.
     */
    public static void exportHTML(BoxWorker worker, Writer writer, int id) {
        // Writer failures come out as an unchecked RuntimeException; the writer is neither flushed
        // nor closed here.
        try {
            write(worker, writer, id);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A Text node writes its escaped text and stops; every other node is treated as an element.
     * Example: element p with attribute class = a&b and a text child x<y gives <p
     * class="a&amp;b">x&lt;y</p>.
     */
    private static void write(BoxWorker worker, Writer w, int node) throws IOException {
        if (isA(worker, node, TEXT)) {
            w.write(escape(RHelper.stringValue(worker, node, TEXT_VALUE)));
            return;
        }
        String tag = RHelper.stringValue(worker, node, TAG);
        w.write('<');
        w.write(tag);
        for (int attr : worker.objects(node, worker.id(ATTRIBUTES))) {
            w.write(' ');
            // Attribute names go out as stored; only values pass through escape.
            w.write(RHelper.stringValue(worker, attr, NAME));
            w.write("=\"");
            w.write(escape(RHelper.stringValue(worker, attr, VALUE)));
            w.write('"');
        }
        w.write('>');
        // The tag is lowercased for the check, so BR and br both end after the start tag, and no
        // children or end tag of a void element are written.
        if (VOID_ELEMENTS.contains(tag.toLowerCase())) return;
        for (int child : worker.objects(node, worker.id(CHILDREN))) {
            write(worker, w, child);
        }
        w.write("</");
        w.write(tag);
        w.write('>');
    }

    /**
     * The ampersand must be replaced first, or the & of each &lt; added later would itself become
     * &amp;lt;. Example: a<b"c gives a&lt;b&quot;c; single quotes are left as they are.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
