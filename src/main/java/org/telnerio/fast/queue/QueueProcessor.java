package org.telnerio.fast.queue;

import org.telnerio.fast.action.WriteAction;

/**
 * Consumer of an {@link ActionsQueue}, called on the queue's own thread.
 */
public interface QueueProcessor
{
    void process(WriteAction action) throws Exception;

    /** Called after each {@link org.telnerio.fast.action.Check}, which ends a transaction. */
    void flush() throws Exception;

    /** Called once, when the queue has been closed and drained. */
    void close();
}
