package org.telnerio.box;

import org.telnerio.fast.storage.Storage;

/**
 * Work done directly on a box's storage inside the worker's transaction
 * ({@link BoxWorker#clientDirect(BoxDirectClient)}).
 */
public interface BoxDirectClient<T> {
	T process(Storage storage) throws Exception;
}
