package org.telnerio.box.base;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;

public abstract class BaseBox implements Box {

	/**
	 * Packs of required ontologies are fetched from the repository address given by the system
	 * property telnerio.repo, e.g. a local static HTTP server.
	 */
	protected RequireManager manager = new BaseRequireManager(
			System.getProperty("telnerio.repo", "http://telnerio.org/repo/"), 
			new BuiltinRequireManager(),
			"http://xml.telnerio.org/");

	@Override
	public <T> T client(final BoxClient<T> client) {
		// Called outside the try, so if work() throws, nothing is closed.
		final BoxWorker worker = work();
		try {
			final T ret = client.process(worker);
			worker.commit();
			return ret;
		}
		catch (final Exception e) {
			// Also reached when commit fails. Errors skip this block, so they close without
			// rollback.
			worker.rollback();
			throw new RuntimeException(e);
		}
		finally {
			worker.close();
		}
	}

	@Override
	public <T> T clientRO(final BoxClient<T> client) {
		final BoxWorker worker = workRO();
		try {
			return client.process(worker);
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			worker.close();
		}
	}
}
