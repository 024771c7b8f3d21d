package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

/**
 * A read of the storage, run by a transaction while it holds the engine's gate.
 */
public interface ReadAction<R>
{
    R read(Storage storage);
}
