/*
 * Read-only transaction over an engine's storage. Each read first waits on the engine's read gate
 * and then runs the action against the shared storage. Any write is refused, and close releases
 * the transaction in the engine.
 */
package org.telnerio.fast;

import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;

public class TransactionRO implements Transaction
{
    private Engine engine;
    boolean started = false;

    public TransactionRO(Engine engine) {
        this.engine = engine;
    }

    public final synchronized void write(WriteAction action) {
        throw new IllegalStateException("Write actions are not allowed for Read Only Transactions");
    }

    public final <R> R read(ReadAction<R> action) {
        engine.waitForRead(this);
        return action.read(engine.storage);
    }

    /**
     * The rollback flag is ignored because nothing is ever buffered here. The engine frees the
     * transaction, the reference is cleared, and the result is always false.
     */
    public final synchronized boolean close(boolean rollback) {
        engine.free(this);
        engine = null;
        return false;
    }

    /**
     * A transaction that was never closed is closed when it is collected.
     */
    protected synchronized void finalize() throws Throwable {
        super.finalize();
        close(true);
    }
}
