/*
 * Runs one listener check on two boxes: an in-memory StorageBox and a FastBox kept in a temporary
 * folder. Check gets a StorageBox through its FastBox parameter, which means StorageBox is a
 * FastBox. A listener records each batch it is handed. One transaction is committed and another is
 * rolled back, and the check expects exactly one batch holding the two committed creations in the
 * order they were written.
 */
package org.telnerio.fast.box;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.box.event.CreateOntologyEvent;
import org.telnerio.storage.StorageBox;

/**
 * Box listeners, in memory and on disk, get each committed transaction's actions, in order, and nothing on rollback.
 */
public class FastBoxListenerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listenerGetsCommittedActionsOnly() throws Exception {
		check(new StorageBox());
		// The disk box is closed in the finally block, so it is released even when check throws.
		FastBox disk = new FastBox(tmp.newFolder("box"));
		try {
			check(disk);
		}
		finally {
			disk.close();
		}
	}

	private void check(FastBox box) {
		final List<List<BoxEvent>> got = new ArrayList<List<BoxEvent>>();
		box.getListenerManager().addActionListener(new BoxEventListener() {
			@Override
			public void process(List<BoxEvent> events) {
				// Each process call adds one entry, so got.size() counts deliveries, not events.
				got.add(events);
			}
		});
		BoxWorker w = box.work();
		w.write().newOntology("http://example.org/a");
		w.write().newClass("http://example.org/a#C");
		w.commit();
		w.write().newOntology("http://example.org/b");
		w.rollback();
		w.close();

		// One delivery means commit hands over the whole transaction in a single call; an extra
		// batch from the rollback would fail here.
		assertEquals(1, got.size());
		List<BoxEvent> events = got.get(0);
		assertEquals(2, events.size());
		assertEquals("http://example.org/a", ((CreateOntologyEvent) events.get(0)).getURI());
		assertEquals("http://example.org/a#C", ((CreateClassEvent) events.get(1)).getClassName());
	}
}
