package org.fenvara.model.event;

/**
 * Names a class that was created or deleted: the ontology URI and the local name.
 */
public class OntClassEvent {

    private final String uri;
    private final String name;

    public OntClassEvent(String uri, String name) {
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
