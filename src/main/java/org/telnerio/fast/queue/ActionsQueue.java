package org.telnerio.fast.queue;

import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.action.Check;
import org.telnerio.fast.action.CloseAction;
import org.telnerio.fast.action.WriteAction;

/**
 * Hands write actions, in order, to a {@link QueueProcessor} on a thread of its own. A
 * {@link Check} ends each transaction and is followed by a flush; {@link #putCheckActions()}
 * returns only after that flush, so a committed transaction is in the journal when the commit
 * returns. A {@link CloseAction} stops the thread and never reaches the processor.
 */
public class ActionsQueue
{
    private static final Logger logger = Logger.getLogger(ActionsQueue.class.getName());

    private final QueueProcessor processor;
    private final LinkedList<WriteAction> queue = new LinkedList<WriteAction>();
    private final Thread thread;

    private long checksPut;
    private long checksDone;
    private Throwable failure;
    private boolean closed;
    private boolean written;

    public ActionsQueue(QueueProcessor processor, String threadName) {
        this.processor = processor;
        thread = new Thread(threadName) {
            @Override
            public void run() {
                processAll();
            }
        };
        // A program that ends without closing its box is not kept alive by the journal; what
        // putCheckActions returned for is already flushed.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void putActions(Collection<WriteAction> actions) {
        assertUsable();
        queue.addAll(actions);
        notifyAll();
    }

    /**
     * Ends the transaction put so far and waits until it is written and flushed.
     */
    public synchronized void putCheckActions() {
        assertUsable();
        queue.add(new Check());
        long mine = ++checksPut;
        notifyAll();
        while (checksDone < mine && failure == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while writing the journal", e);
            }
        }
        if (checksDone < mine) {
            throw new IllegalStateException("The journal failed: " + failure, failure);
        }
    }

    /** True while no action but a Check has been processed. */
    public synchronized boolean isEmpty() {
        return !written;
    }

    /**
     * Processes what is queued, stops the thread and closes the processor. A second call does
     * nothing.
     */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            queue.add(new CloseAction());
            notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            processor.close();
        }
    }

    private void assertUsable() {
        if (failure != null) {
            throw new IllegalStateException("The journal failed: " + failure, failure);
        }
        if (closed) {
            throw new IllegalStateException("The journal is closed");
        }
    }

    private synchronized WriteAction take() throws InterruptedException {
        while (queue.isEmpty()) {
            wait();
        }
        return queue.removeFirst();
    }

    private void processAll() {
        try {
            while (true) {
                WriteAction action = take();
                if (action instanceof CloseAction) {
                    return;
                }
                processor.process(action);
                if (action instanceof Check) {
                    processor.flush();
                    synchronized (this) {
                        checksDone++;
                        notifyAll();
                    }
                } else {
                    synchronized (this) {
                        written = true;
                    }
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Journal stopped", e);
            synchronized (this) {
                failure = e;
                notifyAll();
            }
        }
    }
}
