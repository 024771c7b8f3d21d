package org.fenvara.model.event;

/**
 * Told when ontologies are created, renamed or deleted.
 */
public interface OntoListener {

    void ontologyCreated(OntologyEvent event);

    void ontologyRenamed(OntologyRenamedEvent event);

    void ontologyDeleted(OntologyEvent event);

}
