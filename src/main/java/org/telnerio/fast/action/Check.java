/*
 * Write action that carries no data. It saves as an empty array and refuses to be preverified,
 * executed or undone.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public class Check implements WriteAction
{
    /**
     * One shared empty array is returned by every saveData call.
     */
    private static final String[] DATA = new String[0];

    public Check() {
    }

    /**
     * The saved data is ignored, since saveData writes none.
     */
    public Check(String[] data) {
    }

    public void preverify(Storage storage) {
        throw new UnsupportedOperationException("Check action cannot be preverified");
    }

    public void doAction(Storage storage) {
        throw new UnsupportedOperationException("Check action cannot be executed");
    }

    public String[] saveData() {
        return DATA;
    }

    public WriteAction getUndoAction() {
        throw new UnsupportedOperationException("Check action cannot be undone");
    }
}
