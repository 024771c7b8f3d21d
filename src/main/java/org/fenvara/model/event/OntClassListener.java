package org.fenvara.model.event;

/**
 * Told when classes are created or deleted.
 */
public interface OntClassListener {

    void ontClassCreated(OntClassEvent event);

    void ontClassDeleted(OntClassEvent event);

}
