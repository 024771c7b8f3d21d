package org.fenvara.model;

import java.util.Collection;

import org.telnerio.box.BoxWorker;

/**
 * One unit of work on a model: looks up and creates entities by full name.
 */
public interface Connection {

    Ontology getOntology(String uri);

    Collection<Ontology> getOntologies();

    boolean isClosed();

    /** Commits and closes. */
    void close();

    /** Closes without committing. */
    void closeRollback();

    OntClass getOntClassByFullName(String fullName);

    OProperty getOPropertyByFullName(String fullName);

    TProperty getTPropertyByFullName(String fullName);

    OntObject getOntObjectByFullName(String fullName);

    Type getTypeByFullName(String fullName);

    /** Any entity of that full name, or null. */
    NamedEntity getEntity(String fullName);

    Ontology createOntology(String uri);

    /** The box worker under this connection. */
    BoxWorker getWorker();

}
