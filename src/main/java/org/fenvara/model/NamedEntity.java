package org.fenvara.model;

import java.util.List;

/**
 * An entity named inside an ontology: its full name is the ontology URI, '#' and the local name.
 */
public interface NamedEntity {

    Ontology getOntology();

    /** The local part of the full name. */
    String getName();

    /** Renames the entity inside its own ontology. */
    void setName(String name);

    String getFullName();

    void delete();

    List<String> getAnnotationNames();

    String getAnnotation(String name);

    void putAnnotation(String name, String value);

}
