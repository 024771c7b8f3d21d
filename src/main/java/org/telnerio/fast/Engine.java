package org.telnerio.fast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.DiskWorker;
import org.telnerio.fast.storage.Storage;

/**
 * Serves transactions on one storage. Its gate lets several read-only transactions in at once, or
 * one read-write transaction alone; a transaction takes the gate on first use and keeps it until
 * it closes. Committed actions go to the journal (when the storage lives on disk) and then to the
 * box listener.
 */
public class Engine
{
    public final Storage storage;

    private DiskWorker diskWorker;
    private BoxEventListener listener;

    private final AtomicInteger transactionIds = new AtomicInteger();

    /** The transaction holding the write gate, or null. */
    private Transaction writer;
    /** Transactions holding the read gate. */
    private final Set<Transaction> readers = new HashSet<Transaction>();
    private boolean closed;

    public Engine(Storage storage) {
        this.storage = storage;
    }

    /** Committed transactions are journaled through w from now on. */
    public void setDiskWorker(DiskWorker w) {
        this.diskWorker = w;
    }

    /** The listener that receives each committed transaction's actions. */
    public void setListener(BoxEventListener listener) {
        this.listener = listener;
    }

    public TransactionRO openTransactionRO() {
        return new TransactionRO(this);
    }

    public TransactionRW openTransactionRW() {
        return new TransactionRW(this);
    }

    public int nextTransactionId() {
        return transactionIds.incrementAndGet();
    }

    /**
     * Returns once t may read: at once if t already holds a gate, otherwise when no other
     * transaction holds the write gate.
     */
    synchronized void waitForRead(Transaction t) {
        if (writer == t || readers.contains(t)) {
            return;
        }
        while (writer != null) {
            waitGate();
        }
        assertOpen();
        readers.add(t);
    }

    /**
     * Returns once t holds the write gate alone: no other writer and no reader.
     */
    synchronized void waitForWrite(Transaction t) {
        if (writer == t) {
            return;
        }
        while (writer != null || !readers.isEmpty()) {
            waitGate();
        }
        assertOpen();
        writer = t;
    }

    /** Releases whatever gate t holds. */
    synchronized void free(Transaction t) {
        if (writer == t) {
            writer = null;
        }
        readers.remove(t);
        notifyAll();
    }

    private void waitGate() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the box", e);
        }
    }

    private void assertOpen() {
        if (closed) {
            throw new IllegalStateException("The box is closed");
        }
    }

    /**
     * Called on commit while the committing transaction holds the write gate, so journal order is
     * commit order. The listener gets the same actions in a copy; it runs inside the gate, so it
     * must not wait for another transaction of this engine.
     */
    void putTransactionActions(List<WriteAction> actions) {
        if (diskWorker != null) {
            diskWorker.putTransactionActions(actions);
        }
        if (listener != null) {
            listener.process(Collections.unmodifiableList(new ArrayList<BoxEvent>(actions)));
        }
    }

    /**
     * Waits until no transaction holds the write gate, then refuses every new one. Transactions
     * holding a gate may still finish.
     */
    public synchronized void close() {
        while (writer != null) {
            waitGate();
        }
        closed = true;
        notifyAll();
    }
}
