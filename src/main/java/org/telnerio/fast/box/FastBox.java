package org.telnerio.fast.box;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.base.BaseBox;
import org.telnerio.box.base.BaseBoxListenerManager;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.fast.Engine;
import org.telnerio.fast.storage.DiskWorker;
import org.telnerio.fast.storage.Initer;
import org.telnerio.fast.storage.Storage;

/**
 * The box of the fast engine. Given a directory, it keeps its data there (dump plus journal,
 * through {@link DiskWorker}); given null, it lives in memory only.
 */
public class FastBox extends BaseBox {

	private static final Logger logger = Logger.getLogger(FastBox.class.getName());

	private final Engine engine;
	private final DiskWorker diskWorker;

	/** Hands each committed transaction's actions to the listeners, newest listener first. */
	private final BoxListenerManager listenerManager;

	/**
	 * Opens (or creates) the box kept in dir, or an in-memory box if dir is null. A directory that
	 * another process has open is refused with IllegalStateException.
	 */
	public FastBox(File dir) {
		Storage storage = new Storage(null, true);
		engine = new Engine(storage);
		listenerManager = new BaseBoxListenerManager() {
			{
				engine.setListener(new BoxEventListener() {
					@Override
					public void process(List<BoxEvent> events) {
						BoxEventListener[] listeners;
						synchronized (eventListeners) {
							listeners = eventListeners.toArray(new BoxEventListener[eventListeners.size()]);
						}
						for (BoxEventListener l : listeners) {
							// The commit stands whatever a listener does.
							try {
								l.process(events);
							} catch (RuntimeException e) {
								logger.log(Level.SEVERE, "Box listener failed", e);
							}
						}
					}
				});
			}
		};
		if (dir == null) {
			Initer.init(storage);
			diskWorker = null;
		} else {
			try {
				diskWorker = new DiskWorker(dir, storage, engine);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			engine.setDiskWorker(diskWorker);
		}
	}

	@Override
	public BoxWorker work() {
		return new FastWorker(this, engine, false, false);
	}

	@Override
	public BoxWorker workRO() {
		return new FastWorker(this, engine, true, false);
	}

	@Override
	public BoxWorker workAutocommit() {
		return new FastWorker(this, engine, false, true);
	}

	@Override
	public BoxListenerManager getListenerManager() {
		return listenerManager;
	}

	/**
	 * On disk: waits for a running write transaction, then stops the cleaner and the journal,
	 * writes the final dump and releases the directory. In memory there is nothing to release.
	 */
	@Override
	public void close() {
		if (diskWorker != null) {
			engine.close();
			diskWorker.close(engine.storage);
		}
	}
}
