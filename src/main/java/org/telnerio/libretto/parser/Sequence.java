package org.telnerio.libretto.parser;

import java.util.ArrayList;

/**
 * Child tokens of a Token. get past the end returns null, so optional trailing children can be
 * read without a size check.
 */
public class Sequence extends ArrayList<Token> {

    private static final long serialVersionUID = 1L;

    @Override
    public Token get(int index) {
        if (index >= size()) return null;
        return super.get(index);
    }

}
