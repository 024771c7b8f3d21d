/*
 * Service interface for an optional compiler that evaluates a predicate over a path in a given
 * context and returns a collection.
 */
package org.telnerio.libretto.compiler;

import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.M;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.parser.Token;

public interface Compiler
{
    OntCollection calcPredicate(LocalContext context,Object ctxstack, Token operation, M path, Object predicate);
}
