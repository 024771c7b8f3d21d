package org.telnerio.fast.storage;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Background thread that, every {@link #PERIOD_MS} ms, folds the journal into a new dump
 * ({@link DiskWorker#cleanup()}) if anything was journaled since the last one.
 */
public class JournalCleaner extends Thread
{
    private static final Logger logger = Logger.getLogger(JournalCleaner.class.getName());

    static final long PERIOD_MS = 10 * 60 * 1000L;

    private final DiskWorker worker;
    private final Object lock = new Object();
    private boolean closed;

    public JournalCleaner(DiskWorker worker) {
        super("journal cleaner");
        this.worker = worker;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (waitPeriod()) {
            try {
                if (!worker.journal.isEmpty()) {
                    worker.cleanup();
                }
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Journal cleanup failed", e);
            }
        }
    }

    /** Returns false once closed. */
    private boolean waitPeriod() {
        synchronized (lock) {
            long end = System.currentTimeMillis() + PERIOD_MS;
            long left = PERIOD_MS;
            while (!closed && left > 0) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
                left = end - System.currentTimeMillis();
            }
            return !closed;
        }
    }

    /** Stops the thread, after a cleanup that is running. */
    public void close() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
