package org.fenvara.model.event;

/**
 * Told when objects are created or deleted.
 */
public interface OntObjectListener {

    void ontObjectCreated(OntObjectEvent event);

    void ontObjectDeleted(OntObjectEvent event);

}
