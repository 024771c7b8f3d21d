package org.telnerio.box.helper;

/**
 * Splits full names of the form ontologyURI#local.
 */
public class NameHelper {

    /**
     * Splits at the first '#', since ontology URIs hold none. Returns null when the name has no
     * '#', that is for an ontology URI.
     */
    public static SplittedName splitName(String fullName) {
        int i = fullName.indexOf('#');
        if (i == -1) {
            return null;
        }
        return new SplittedName(fullName.substring(0, i), fullName.substring(i + 1));
    }

}
