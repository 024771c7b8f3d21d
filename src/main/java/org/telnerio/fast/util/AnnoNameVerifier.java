package org.telnerio.fast.util;

/**
 * Maps an annotation name as stored or sent to the name in current use.
 */
public final class AnnoNameVerifier {
    private AnnoNameVerifier() {
    }

    /**
     * No renamed annotation names are known, so every name is current and comes back unchanged;
     * null stays null, for callers that reject a missing name.
     */
    public static String getNewName(String name) {
        return name;
    }
}
