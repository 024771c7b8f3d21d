package org.fenvara.model.event;

/**
 * Names an ontology that was created or deleted.
 */
public class OntologyEvent {

    private final String uri;

    public OntologyEvent(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

}
