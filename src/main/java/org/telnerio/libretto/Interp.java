package org.telnerio.libretto;

import java.util.Collection;

import org.telnerio.libretto.parser.Token;

/**
 * Evaluates parsed programs.
 */
public class Interp {

    public LocalContext konto;

    public Collection computePath(Token query) {
        throw new UnsupportedOperationException();
    }

    public Object calcPredicate(Object context, Token expr, M mode, Object a, Object b, Object c) {
        throw new UnsupportedOperationException();
    }

}
