package org.fenvara.model.event;

/**
 * Names a text property that was created or deleted: the ontology URI and the local name.
 */
public class TPropertyEvent {

    private final String uri;
    private final String name;

    public TPropertyEvent(String uri, String name) {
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
