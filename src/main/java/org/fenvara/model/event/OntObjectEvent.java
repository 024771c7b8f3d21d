package org.fenvara.model.event;

/**
 * Names an object that was created or deleted: the ontology URI and the local name.
 */
public class OntObjectEvent {

    private final String uri;
    private final String name;

    public OntObjectEvent(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getURI() {
        return uri;
    }

    public String getName() {
        return name;
    }

}
