/*
 * Writes the contents of a BoxWorker store as indented XML through a shared XMLWriter. It produces
 * either a full backup of several ontologies or a single ontology with references to the
 * ontologies it needs. Both public entry points open the root tag, write require tags and then
 * call saveOntology. saveOntology nests annotations, types, classes, type properties, object
 * properties and objects in that order, each level two spaces deeper than its parent. Entities are
 * looked up by integer id through the worker, and annotation and type-property strings that fail
 * isCorrectString go into a base64 attribute instead of value.
 */
package org.telnerio.exchange.mvx;

import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.mvx.xml.XMLWriter;

/**
 * Класс сохраняющий данные из хранилища в xml формате.
 */
public class MVXSaver {
    /**
     * Every tag goes to this writer in call order, so each openTag below must be matched by a
     * closeTag at the same indent for the nesting to hold.
     */
    private final XMLWriter writer;
    /**
     * Source of all names, annotations and relations; every int passed between the methods here is
     * an id of this worker.
     */
    private final BoxWorker worker;

    public MVXSaver(XMLWriter writer, BoxWorker worker) {
        this.writer = writer;
        this.worker = worker;
    }

    private static boolean isCorrectString(String s) {
        final int len = s.length();
        for (int t = 0; t<len; t++) {
            char ch = s.charAt(t);
            if (ch < 32 && ch != 0xd && ch != 0xa && ch != 0x9) {
                return false;
            }
            if (ch >= 0xd800) {
                return false;
            }
        }

        return true;
    }

    /**
     * UTF-8 is a charset every JVM must support, so the checked exception is only rethrown
     * unchecked.
     */
    private static byte[] unicode(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exactly one of tvalue and b64 ends up non-null, so the tag carries either the text itself in
     * value or its UTF-8 bytes, encoded with Base64.encodeBytes, in base64.
     */
    private void saveAnnotation(String name, String value, String indent) throws IOException {
        String tvalue = null;
        String b64 = null;
        if (isCorrectString(value)) {
            tvalue = value;
        } else {
            b64 = Base64.encodeBytes(unicode(value));
        }

        writer.openCloseTag(indent, N.ANNOTATION_TAG,
                new XMLWriter.Attr("name", name),
                new XMLWriter.Attr("value", tvalue),
                new XMLWriter.Attr("base64", b64));
    }

    /**
     * Writes one annotation tag per name from annames, reading each value with a separate anno
     * call.
     */
    private void saveAnnotations(int entity, String indent) throws Exception {
        for (String name : worker.annames(entity)) {
            String value = worker.anno(entity, name);
            saveAnnotation(name, value, indent);
        }
    }

    /**
     * Same output for project-level annotations held in a map; tag order follows the map's
     * iteration order.
     */
    private void saveAnnotations(Map<String, String> ae, String indent) throws Exception {
        for (Map.Entry<String, String> entry : ae.entrySet()) {
            saveAnnotation(entry.getKey(), entry.getValue(), indent);
        }
    }

    /**
     * The ontology is identified by its full name, while the entities nested inside it are named
     * with worker.local.
     */
    private void saveOntology(int ont, String indent) throws Exception {
        writer.openTag(indent, N.ONTOLOGY_TAG,
                new XMLWriter.Attr("uri", worker.name(ont)));

        // Аннотации
        String newIndent = indent + "  ";
        saveAnnotations(ont, newIndent);

        // Типы
        for (int type : worker.types(ont)) {
            saveType(type, newIndent);
        }

        // Классы
        for (int cl : worker.classes(ont)) {
            saveOntClass(cl, newIndent);
        }

        // Свойства для типов
        for (int tprop : worker.tprops(ont)) {
            saveTProperty(tprop, newIndent);
        }

        // Свойства для объектов
        for (int oprop : worker.oprops(ont)) {
            saveOProperty(oprop, newIndent);
        }

        // saveOntObject may write nothing for an object whose classes all lie under BAD_ONTOLOGY.
        for (int obj : worker.objects(ont)) {
            saveOntObject(obj, newIndent);
        }

        writer.closeTag(indent, N.ONTOLOGY_TAG);
    }

    private void saveType(int type, String indent) throws Exception {
        writer.openTag(indent, N.TYPE_TAG,
                new XMLWriter.Attr("name", worker.local(type)));

        saveAnnotations(type, indent + "  ");

        writer.closeTag(indent, N.TYPE_TAG);
    }

    /**
     * The class itself is named locally, while each direct superclass is written with its full
     * name from worker.name.
     */
    private void saveOntClass(int cl, String indent) throws Exception {
        writer.openTag(indent, N.CLASS_TAG,
                new XMLWriter.Attr("name", worker.local(cl)));

        String newIndent = indent + "  ";
        saveAnnotations(cl, newIndent);

        for (int superClass : worker.classesDirect(cl)) {
            writer.openCloseTag(newIndent, N.SUPER_CLASS_TAG,
                    new XMLWriter.Attr("name", worker.name(superClass)));
        }

        writer.closeTag(indent, N.CLASS_TAG);
    }

    /**
     * A null id yields null without calling worker.name, so domain and range results can be passed
     * straight into an attribute.
     */
    private String name (Integer id) {
        if (id == null) {
            return null;
        }
        return worker.name(id);
    }

    /**
     * The property is named locally, while the domain class and range type use full names through
     * name(Integer).
     */
    private void saveTProperty(int tprop, String indent) throws Exception {
        writer.openTag(indent, N.TPROPERTY_TAG,
                new XMLWriter.Attr("name", worker.local(tprop)),
                new XMLWriter.Attr("domainClass", name(worker.domain(tprop))),
                new XMLWriter.Attr("rangeType", name(worker.range(tprop))));

        saveAnnotations(tprop, indent + "  ");

        writer.closeTag(indent, N.TPROPERTY_TAG);
    }

    /**
     * Same layout as saveTProperty, except that the range is written as rangeClass.
     */
    private void saveOProperty(int oprop, String indent) throws Exception {
        writer.openTag(indent, N.OPROPERTY_TAG,
                new XMLWriter.Attr("name", worker.local(oprop)),
                new XMLWriter.Attr("domainClass", name(worker.domain(oprop))),
                new XMLWriter.Attr("rangeClass", name(worker.range(oprop))));

        saveAnnotations(oprop, indent + "  ");

        writer.closeTag(indent, N.OPROPERTY_TAG);
    }

    private void saveOntObject(int obj, String indent) throws Exception {
        int[] classes = worker.classesDirect(obj);

        // Counts the direct classes whose full name lies under BAD_ONTOLOGY.
        int badClasses = 0;
        for (int cl : classes) {
            String name = worker.name(cl);
            if (N.isBadEntity(name)) {
                badClasses++;
            }
        }

        // Не сохраняем объекты, все классы которых некорректны.
        if (badClasses > 0 && badClasses == classes.length) {
            // An object is skipped only when it has at least one class and all of them are bad.
            // With two bad classes of two it is dropped; with one bad of two it is written, the
            // bad class included. With no classes at all it is still written, because badClasses
            // stays 0.
            return;
        }

        writer.openTag(indent, N.OBJECT_TAG,
                new XMLWriter.Attr("name", worker.local(obj)));

        String newIndent = indent + "  ";

        for (int cl : classes) {
            writer.openCloseTag(newIndent, N.OBJECT_CLASS_TAG,
                    new XMLWriter.Attr("name", worker.name(cl)));
        }

        for (int oprop : worker.oprops(obj)) {
            // The attribute is built once per property and reused for every value tag of that
            // property.
            XMLWriter.Attr nameAttr = new XMLWriter.Attr("oproperty", worker.name(oprop));
            for (int v : worker.objects(obj, oprop)) {
                writer.openCloseTag(newIndent, N.OVALUE_TAG,
                        nameAttr,
                        new XMLWriter.Attr("value", worker.name(v)));
            }
        }

        for (int tprop : worker.tprops(obj)) {
            XMLWriter.Attr nameAttr = new XMLWriter.Attr("tproperty", worker.name(tprop));
            for (String value : worker.strings(obj, tprop)) {
                String tvalue = null;
                String b64 = null;
                // Same text-or-base64 choice as saveAnnotation, so each value tag carries exactly
                // one of the two attributes.
                if (isCorrectString(value)) {
                    tvalue = value;
                } else {
                    b64 = Base64.encodeBytes(unicode(value));
                }

                writer.openCloseTag(newIndent, N.TVALUE_TAG,
                        nameAttr,
                        new XMLWriter.Attr("value", tvalue),
                        new XMLWriter.Attr("base64", b64));
            }
        }

        writer.closeTag(indent, N.OBJECT_TAG);
    }

    /**
     * Сохранение базы онтологий с аннотациями проекта; косвенно требуемые онтологии не сохраняются.
     */
    public void saveBackup(Map<String, String> project, ProgressListener listener) throws Exception {
        final String indent = "";
        writer.openTag(indent, N.TELNERIO_TAG);

        String newIndent = indent + "  ";

        // Аннотации
        if (!project.isEmpty()) {
            // The wrapper tag is written only when the project has annotations, so an empty map
            // produces no annotations element.
            writer.openTag(newIndent, N.ANNOTATIONS_TAG);
            saveAnnotations(project, newIndent + "  ");
            writer.closeTag(newIndent, N.ANNOTATIONS_TAG);
        }

        List<Integer> required   = new ArrayList<Integer>();
        List<Integer> ontologies = new ArrayList<Integer>();

        for (int ont : worker.ontologies()) {
            String uri = worker.name(ont);
            RequireLevel requireLevel = worker.isRequired(ont);
            // Skipped: the base telnerio.org ontology, indirectly required ontologies and
            // BAD_ONTOLOGY.
            if (uri.equals("http://telnerio.org/")
                    || RequireLevel.INDIRECT == requireLevel
                    || N.isBadOntology(uri)) {
                continue;
            }

            // Each remaining ontology lands in exactly one list: DIRECT ones are only referenced
            // by require tags, all others are saved in full.
            if (RequireLevel.DIRECT == requireLevel) {
                required.add(ont);
            } else {
                ontologies.add(ont);
            }
        }

        // Sorting is by numeric id, not by URI, so the output order follows id order.
        Collections.sort(required);
        Collections.sort(ontologies);

        // All require tags precede the saved ontologies.
        for (Integer ont : required) {
            String uri = worker.name(ont);
            writer.openCloseTag(newIndent, N.REQUIRE_TAG,
                    new XMLWriter.Attr("uri", uri));
        }

        for (Integer ont : ontologies) {
            String uri = worker.name(ont);
            // The listener gets one step per fully saved ontology, announced before it is written;
            // required ontologies produce no step.
            listener.nextStep("Сохраняется " + uri);
            saveOntology(ont, newIndent);
        }

        writer.closeTag(indent, N.TELNERIO_TAG);
    }


    /**
     * Сохранение одной онтологии со ссылками на требуемые онтологии.
     */
    public void saveBackupOntology(int ontology, IntSet required) throws Exception {
        final String indent = "";
        writer.openTag(indent, N.TELNERIO_TAG);

        final String newIndent = indent + "  ";

        // The callback cannot throw IOException, so a write failure surfaces as a
        // RuntimeException; require tags follow the set's own iteration order.
        required.forEach(new IntProcessor() {
            @Override
            public boolean process(int i) {
                String uri = worker.name(i);
                try {
                    writer.openCloseTag(newIndent, N.REQUIRE_TAG,
                            new XMLWriter.Attr("uri", uri));
                    return true;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // The ontology itself is saved whether or not it also appears in required.
        saveOntology(ontology, newIndent);

        writer.closeTag(indent, N.TELNERIO_TAG);
    }
}
