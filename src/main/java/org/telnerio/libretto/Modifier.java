/*
 * Package-private holder of a default ontology, a nested modifier, and a fixed local context and
 * interpreter.
 */
package org.telnerio.libretto;

import org.telnerio.libretto.adapter.OntologyId;

class Modifier {

    OntologyId defaultOntology;

    Modifier modifier;

    private final LocalContext konto;
    private final Interp interp;

    public Modifier(LocalContext kt, Interp ip){
        konto = kt;
        interp = ip;
    }

}
