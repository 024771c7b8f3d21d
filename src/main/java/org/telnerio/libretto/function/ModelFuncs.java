package org.telnerio.libretto.function;

import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.adapter.OntologyId;
import org.telnerio.libretto.parser.Token;

/**
 * Quoted entities.
 */
public class ModelFuncs {

    public static Object createQuotedOntology(LocalContext lc, OntologyId ont) { throw new UnsupportedOperationException(); }
    public static Object createQuotedClass(LocalContext lc, int classId) { throw new UnsupportedOperationException(); }
    public static Object createQuotedProperty(LocalContext lc, int propId) { throw new UnsupportedOperationException(); }
    public static Token getQuotedEntity(Object quoted) { throw new UnsupportedOperationException(); }

}
