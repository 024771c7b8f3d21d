package org.telnerio.fast;

import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;

/**
 * A unit of work on an {@link Engine}'s storage. It takes the engine's gate on first use and
 * releases it in {@link #close(boolean)}.
 */
public interface Transaction
{
    void write(WriteAction action);

    <R> R read(ReadAction<R> action);

    /**
     * Ends the transaction; rollback undoes its writes, otherwise they are committed. Returns true
     * if something was committed.
     */
    boolean close(boolean rollback);
}
