package org.telnerio.exchange.mvx;

/**
 * Внутренние константы.
 */
public class N {
    /** Каталог онтобазы в старом формате. */
    public static final String ONTO_DIR_OLD = "ontobase/";

    /** Путь к xml онтобазы в старом формате. */
    public static final String ONTO_XML_OLD = ONTO_DIR_OLD + "ontobase.xml";

    /** Имя xml-файла в архиве. */
    public static final String TELNERIO_XML = "telnerio.xml";

    /**
     * Root tag of the old format; TELNERIO_TAG is the current root.
     */
    static final String ONTOBASE_TAG_OLD = "ontobase";
    static final String TELNERIO_TAG = "telnerio";

    static final String ONTOLOGY_TAG = "ontology";
    static final String TYPE_TAG = "type";
    static final String CLASS_TAG = "ontclass";
    static final String TPROPERTY_TAG = "tproperty";
    static final String SUPER_CLASS_TAG = "superClass";

    static final String OPROPERTY_TAG = "oproperty";
    static final String OBJECT_TAG = "ontobject";
    static final String OBJECT_CLASS_TAG = "objectClass";

    static final String OVALUE_TAG = "ovalue";
    static final String TVALUE_TAG = "tvalue";
    static final String ANNOTATION_TAG = "annotation";
    static final String ANNOTATIONS_TAG = "annotations";

    static final String REQUIRE_TAG = "require";

    /** Онтология, которая не сохраняется. */
    public static final String BAD_ONTOLOGY = "http://libretto.telnerio.org/";

    /**
     * Проверяет, является ли онтология BAD_ONTOLOGY.
     */
    public static boolean isBadOntology(String ont) {
        // A null argument gives false.
        return BAD_ONTOLOGY.equals(ont);
    }

    /**
     * Проверяет, принадлежит ли сущность онтологии BAD_ONTOLOGY.
     */
    public static boolean isBadEntity(String entity) {
        // Matches names of the form BAD_ONTOLOGY + "#" + local name. A null name throws
        // NullPointerException.
        return entity.startsWith(BAD_ONTOLOGY + "#");
    }
}
