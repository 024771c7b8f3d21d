/*
 * Marker write action whose four operations all throw UnsupportedOperationException. Unlike Check
 * it cannot even be saved, so it can only be recognised by its type.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public class CloseAction implements WriteAction
{
    public void preverify(Storage storage) {
        throw new UnsupportedOperationException("Close action cannot be preverified");
    }

    public void doAction(Storage storage) {
        throw new UnsupportedOperationException("Close action cannot be executed");
    }

    public String[] saveData() {
        throw new UnsupportedOperationException("Close action cannot be saved");
    }

    public WriteAction getUndoAction() {
        throw new UnsupportedOperationException("Close action cannot be undone");
    }
}
