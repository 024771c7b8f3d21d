package org.telnerio.libretto.parser;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.getchar.NameTable;

/**
 * Function names (full "uri#local") numbered as in a NameTable, with one definition per number.
 */
public class FunctionTable extends NameTable {

    private final List<FunctionDef> defs = new ArrayList<FunctionDef>();

    public FunctionTable() {
    }

    /**
     * A copy: later definitions in either table do not reach the other.
     */
    public FunctionTable(FunctionTable src) {
        super(src);
        for (FunctionDef def : src.defs) {
            defs.add(def == null ? null : new FunctionDef(def));
        }
    }

    public FunctionDef getDefinition(int number) {
        return defs.get(number);
    }

    /**
     * The definition of a full name, or null.
     */
    public FunctionDef find(String fullName) {
        int n = checkName(fullName);
        return n == -1 ? null : defs.get(n);
    }

    /**
     * Returns the definition of the name, creating it if it is new.
     */
    public FunctionDef define(String fullName, boolean collectionWise) {
        int n = putName(fullName);
        if (n == defs.size()) {
            defs.add(new FunctionDef(fullName, collectionWise));
        }
        return defs.get(n);
    }

}
