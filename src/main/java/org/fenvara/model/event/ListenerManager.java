/*
 * Each of the six listener kinds of a session, covering classes, object properties, text
 * properties, ontologies, objects and renamed entities, gets a matching add and remove method.
 */
package org.fenvara.model.event;

/**
 * Registers the model listeners of a session.
 */
public interface ListenerManager {

    void addOntClassListener(OntClassListener listener);

    void removeOntClassListener(OntClassListener listener);

    void addOPropertyListener(OPropertyListener listener);

    void removeOPropertyListener(OPropertyListener listener);

    void addTPropertyListener(TPropertyListener listener);

    void removeTPropertyListener(TPropertyListener listener);

    void addOntoListener(OntoListener listener);

    void removeOntoListener(OntoListener listener);

    void addOntObjectListener(OntObjectListener listener);

    void removeOntObjectListener(OntObjectListener listener);

    /**
     * Its listener has only a rename callback, while the other five kinds carry the create and
     * delete callbacks.
     */
    void addNamedEntityListener(NamedEntityListener listener);

    void removeNamedEntityListener(NamedEntityListener listener);

}
