/*
 * Tests a FastBox stored in a temporary directory. Some tests start a second JVM that runs
 * JournalChild on the same class path, in the mode given as its first argument. That JVM either
 * commits data and ends, or holds the directory open. The parent then reopens the directory or
 * tries to open it. The last test drives DiskWorker directly over an in-memory Storage.
 */
package org.telnerio.fast.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireLevel;
import org.telnerio.fast.Engine;
import org.telnerio.fast.action.CreateObject;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.BinaryLogSaver;
import org.telnerio.fast.storage.DiskWorker;
import org.telnerio.fast.storage.Storage;

/**
 * The box kept in a directory: data after close and reopen, journal replay after a process ended
 * without close, and the directory lock.
 */
public class FastBoxDiskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void committedDataIsThereAfterCloseAndReopen() throws Exception {
		File dir = tmp.newFolder();
		FastBox box = new FastBox(dir);
		BoxData.fill(box);
		String before = BoxData.print(box);
		box.close();
		// Closing leaves the data in dump.data and no trace.data journal behind.
		assertTrue(new File(dir, "dump.data").exists());
		assertFalse(new File(dir, "trace.data").exists());

		box = new FastBox(dir);
		try {
			// Finding the Cyrillic name shows that the print is not empty and holds non-ASCII text
			// before it is compared with the reopened box.
			assertTrue(before, before.contains("Алиса"));
			assertEquals(before, BoxData.print(box));
		} finally {
			box.close();
		}
	}

	@Test
	public void xmlOntologyIsRequiredAfterReopen() throws Exception {
		File dir = tmp.newFolder();
		FastBox box = new FastBox(dir);
		BoxWorker w = box.work();
		w.write().newOntology("http://xml.telnerio.org/");
		w.commit();
		w.close();
		box.close();

		box = new FastBox(dir);
		w = box.workRO();
		try {
			// An ontology with the xml.telnerio.org name, once committed, comes back as directly
			// required.
			assertEquals(RequireLevel.DIRECT, w.isRequired(w.resolve("http://xml.telnerio.org/")));
		} finally {
			w.close();
			box.close();
		}
	}

	@Test
	public void journalOfEndedProcessIsReplayed() throws Exception {
		File dir = tmp.newFolder();
		Process child = child("commit", dir);
		// The child's output is read to its end before waiting, so a full pipe cannot keep the
		// child from exiting. The text is the child's print of its box.
		String printed = read(child.getInputStream());
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
		// a transaction cut off before its closing Check, as by a process killed while writing it
		BinaryLogSaver cut = new BinaryLogSaver(new File(dir, "trace.data"));
		// The CreateObject is appended with no closing Check, so replay must leave it out.
		cut.saveAction(new CreateObject(BoxData.O + "#unfinished"));
		cut.close();

		FastBox box = new FastBox(dir);
		try {
			// The two prints are compared trimmed, so blank space at either end does not count.
			assertEquals(printed.trim(), BoxData.print(box).trim());
			BoxWorker w = box.workRO();
			try {
				assertNotNull(w.id(BoxData.O + "#later"));
				// The replayed box must keep #later and lack both #rolledBack and the cut
				// #unfinished.
				assertNull(w.id(BoxData.O + "#rolledBack"));
				assertNull(w.id(BoxData.O + "#unfinished"));
			} finally {
				w.close();
			}
		} finally {
			box.close();
		}
	}

	@Test
	public void directoryOpenInAnotherProcessIsRefused() throws Exception {
		File dir = tmp.newFolder();
		Process child = child("hold", dir);
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
			// The child writes open once it holds the directory, and reading that line first makes
			// the lock attempt come after it.
			assertEquals("open", out.readLine());
			try {
				new FastBox(dir);
				fail("opened a locked directory");
			} catch (IllegalStateException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("locked by another process"));
			}
		} finally {
			// Closing the child's input comes before waiting up to 60 seconds for it to exit with
			// status 0.
			child.getOutputStream().close();
			assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		}
		assertEquals(0, child.exitValue());
	}

	@Test
	public void journalGoesOnAfterACleanupThatCannotWriteTheDump() throws Throwable {
		File dir = tmp.newFolder();
		// The DiskWorker is built by hand so that cleanup can be called directly.
		Storage storage = new Storage(null, true);
		DiskWorker disk = new DiskWorker(dir, storage, new Engine(storage));
		// a folder where the new dump is to be written
		File dumpNew = new File(dir, "dump.data.new");
		// A directory under the new dump's file name makes writing the dump fail, so cleanup
		// throws.
		dumpNew.mkdir();
		try {
			disk.cleanup();
			fail("wrote the dump");
		} catch (RuntimeException e) {
			dumpNew.delete();
		}
		// After the failed cleanup the journal must still accept a transaction, and close must
		// report success.
		disk.putTransactionActions(Collections.<WriteAction>singletonList(new CreateObject(BoxData.O + "#later")));
		assertTrue(disk.close(storage));
	}

	private static Process child(String mode, File dir) throws Exception {
		// The child runs with this JVM's java binary and class path, and its error output goes to
		// the test's own.
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), JournalChild.class.getName(), mode,
				dir.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		// The output is decoded as UTF-8 once the stream ends.
		return buf.toString("UTF-8");
	}
}
