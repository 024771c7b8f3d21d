package org.fenvara.model.event;

/**
 * An entity of the ontology uri got a new local name.
 */
public class NamedEntityRenamedEvent {

    private final String uri;
    private final String oldName;
    private final String newName;

    public NamedEntityRenamedEvent(String uri, String oldName, String newName) {
        this.uri = uri;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getURI() {
        return uri;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

}
