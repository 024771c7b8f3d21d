/*
 * Runtime exception carrying an OntCollection result; the no-argument form starts with a new
 * collection from OntCC.newCol().
 */
package org.telnerio.libretto;

import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;

public class BreakException extends RuntimeException {

    private OntCollection result;

    public BreakException() {
        super("Misplaced break (break must be within the object modifier or the function body)");
        result = OntCC.newCol();
    }

    public BreakException(OntCollection res) {
        super("Misplaced break");
        result = res;
    }

    public OntCollection getResult() {
        return result;
    }
}
