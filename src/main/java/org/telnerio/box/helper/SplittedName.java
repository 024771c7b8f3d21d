package org.telnerio.box.helper;

/**
 * A full name split into its ontology URI and its local part. Made by NameHelper.splitName.
 */
public class SplittedName {

    private final String ontology;
    private final String local;

    SplittedName(String ontology, String local) {
        this.ontology = ontology;
        this.local = local;
    }

    public String ontology() {
        return ontology;
    }

    public String local() {
        return local;
    }

}
