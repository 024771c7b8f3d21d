package org.telnerio.box;

/**
 * Work done with one worker inside {@link Box#client(BoxClient)} or {@link Box#clientRO(BoxClient)}.
 */
public interface BoxClient<T> {
	T process(BoxWorker worker) throws Exception;
}
