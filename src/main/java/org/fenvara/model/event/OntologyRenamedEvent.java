package org.fenvara.model.event;

/**
 * An ontology's URI changed from the old to the new one.
 */
public class OntologyRenamedEvent {

    private final String oldURI;
    private final String newURI;

    public OntologyRenamedEvent(String oldURI, String newURI) {
        this.oldURI = oldURI;
        this.newURI = newURI;
    }

    public String getOldURI() {
        return oldURI;
    }

    public String getNewURI() {
        return newURI;
    }

}
