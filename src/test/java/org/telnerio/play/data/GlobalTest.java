/*
 * Checks how Global hands out BoxWorkers per key and thread. Repeated calls with one key on one
 * thread give the same worker, while another key or thread gives a different one. After
 * closeWorkers the same key gives a new worker. commitWorkers keeps what was written so far, and
 * closeWorkers discards uncommitted writes.
 */
package org.telnerio.play.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnerio.box.BoxWorker;

public class GlobalTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One worker per key on a thread until closeWorkers; another key or thread gets its own.
	 */
	@Test
	public void oneWorkerPerKeyAndThread() throws Exception {
		final String a = tmp.newFolder("a").getPath();
		final BoxWorker[] other = new BoxWorker[2];
		BoxWorker w;
		try {
			w = Global.worker(a, false);
			assertSame(w, Global.worker(a, false));
			assertNotSame(w, Global.worker(tmp.newFolder("b").getPath(), false));
			// The thread closes its own workers before ending.
			Thread thread = new Thread() {
				@Override
				public void run() {
					other[0] = Global.worker(a, true);
					other[1] = Global.worker(a, true);
					Global.closeWorkers();
				}
			};
			thread.start();
			// If the thread does not finish within the wait, other[1] may stay null, and the next
			// assertion fails.
			thread.join(10000);
			assertNotNull(other[1]);
			assertSame(other[0], other[1]);
			assertNotSame(w, other[0]);
		} finally {
			Global.closeWorkers();
		}
		try {
			// After closeWorkers, the same key and thread must give a new worker.
			assertNotSame(w, Global.worker(a, false));
		} finally {
			Global.closeWorkers();
		}
	}

	/**
	 * commitWorkers keeps what the thread's workers wrote; closeWorkers drops the rest.
	 */
	@Test
	public void commitKeepsWritesAndCloseDropsTheRest() throws IOException {
		String key = tmp.newFolder("c").getPath();
		try {
			Global.worker(key, false).write().newOntology("http://kept.example/");
			Global.commitWorkers();
			// This write is never committed, so closeWorkers drops it, as the read through a new
			// worker shows.
			Global.worker(key, false).write().newOntology("http://dropped.example/");
		} finally {
			Global.closeWorkers();
		}
		BoxWorker w = Global.worker(key, true);
		try {
			assertNotNull(w.id("http://kept.example/"));
			assertNull(w.id("http://dropped.example/"));
		} finally {
			Global.closeWorkers();
		}
	}
}
