package org.fenvara.model.event;

/**
 * Names an object property that was created or deleted: the ontology URI and the local name.
 */
public class OPropertyEvent {

    private final String uri;
    private final String name;

    public OPropertyEvent(String uri, String name) {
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
