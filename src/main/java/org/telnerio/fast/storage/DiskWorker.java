/*
 * Keeps a storage on disk in one directory. It takes an exclusive file lock and rebuilds the
 * storage from a binary dump and then a journal of write actions. After that it appends each write
 * action to the journal through a background queue. A fresh dump replaces the old one and deletes
 * the journal at startup when a journal existed, on cleanup and on close.
 */
package org.telnerio.fast.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.Engine;
import org.telnerio.fast.TransactionRW;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.queue.ActionsQueue;
import org.telnerio.fast.queue.QueueProcessor;

public class DiskWorker {
	private static final Logger logger = Logger.getLogger(DiskWorker.class.getName());

	private static final String LOCK = "lock";
	/**
	 * The new dump is written under its own name and then moved over the old one, so a crash while
	 * writing leaves the previous dump intact.
	 */
	private static final String DUMP_BINARY = "dump.data";
	private static final String DUMP_BINARY_NEW = "dump.data.new";
	private static final String LOG = "trace.data";

	private final Engine engine;
	private final File dir;
	
	private RandomAccessFile lockFile;
	private FileLock lockLock;
	
	ActionsQueue journal;

	private JournalCleaner cleaner;

	public DiskWorker(File dir, Storage storage, Engine engine) throws IOException {
		this.dir = dir;
		this.engine = engine;
		dir.mkdirs();
		if (!dir.exists() || !dir.isDirectory()) {
			throw new IllegalArgumentException(dir + " is not found, or not directory");
		}
		lockFile = new RandomAccessFile(new File(dir, LOCK), "rw");
		// tryLock returns null instead of waiting when another process holds the lock, so a second
		// engine fails at once.
		lockLock = lockFile.getChannel().tryLock();
		if (lockLock == null) {
			lockFile.close();
			throw new IllegalStateException("The disk ontobase \""+dir+"\" is locked by another process. Please try later.");
		}
		try {
			restoreAll(storage);
		} catch (RuntimeException e) {
			// closing the file releases the lock too
			lockFile.close();
			throw e;
		}
	}

	public void putTransactionActions(Collection<WriteAction> actions) {
		journal.putActions(actions);
		journal.putCheckActions();
	}

	void restoreAll(Storage storage) {
		restoreDump(storage, new File(dir, DUMP_BINARY));
		int restored = restoreLog(storage, new File(dir, LOG));
		// Example: an existing journal makes restored at least 1, so the state is folded into a
		// new dump and the journal is deleted before a new one starts.
		if (restored>0) {
			dumpCurrent(storage);
		}
		startJournal();
		// Missing predefined names are created and journaled, so they survive a restart.
		putTransactionActions(Initer.init(storage));
		try {
			Verifier.verify(storage);
		} catch (Throwable e) {
			// A failed verification is only logged; startup continues.
			logger.log(Level.SEVERE, "Verify failed: "+e.getMessage(), e);
		}
		cleaner = new JournalCleaner(this);
		cleaner.start();
	}

	private void startJournal() {
		journal = new ActionsQueue(new QueueProcessor() {
			final BinaryLogSaver logSaver = new BinaryLogSaver(new File(dir, LOG));

			@Override
			public void process(WriteAction action) throws Exception {
				logSaver.saveAction(action);
			}

			@Override
			public void flush() throws Exception {
				logSaver.flush();
			}

			@Override
			public void close() {
				logSaver.close();
			}
		}, "log saver");
	}

	private static void restoreDump(Storage storage, File file) {
		try {
			new BinaryDumper(storage).loadBinary(file);
		} catch (FileNotFoundException ok) { //Normal, file not found
		} catch (Throwable e) {
			throw new RuntimeException("Broken dump-file ("+file+"), cannot start the fast engine ("+e.toString()+")", e);
		}
	}
	private static int restoreLog(Storage storage, File file) {
		try {
			int ret = new BinaryLogLoader(file).loadActions(storage);
			// An existing but empty journal loads 0 actions yet returns 1; only a missing file
			// returns 0.
			return (ret>0)?ret:1;
		} catch (FileNotFoundException ok) { //Normal, file not found
			return 0;
		} catch (Throwable e) {
			throw new RuntimeException("Broken journal-file ("+file+"), cannot start the fast engine", e);
		}
	}

	void cleanupFiles(File dumpBinaryNew) {
		// rename new dump over old dump in one step, so that one of them is always in place
		File dumpBinary = new File(dir, DUMP_BINARY);
		try {
			Files.move(dumpBinaryNew.toPath(), dumpBinary.toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// The journal is kept when the move fails, so the old dump plus the journal still
			// rebuild the state.
			return;
		}
		//delete old journal
		File file = new File(dir, LOG);
		if (file.exists()) {
			if (!file.delete()) {
				file.deleteOnExit();
			}
		}
	}

	void dumpCurrent(Storage storage) {
		File dumpBinaryNew = new File(dir, DUMP_BINARY_NEW);
		try {
			new BinaryDumper(storage).dumpBinary(dumpBinaryNew);
		} catch (IOException e) {
			// A failed dump throws before cleanupFiles, so the journal and the old dump stay in
			// place.
			throw new RuntimeException(e);
		}

		cleanupFiles(dumpBinaryNew);
	}

	public void cleanup() throws Throwable {
		TransactionRW transaction = engine.openTransactionRW();
		try {
			transaction.read(new ReadAction<Void>() {
				@Override
				public Void read(Storage storage) {
					// The journal is closed before the dump and restarted after it, so the new
					// journal holds only actions made after this dump. A failed dump leaves the old
					// journal, which the restarted one appends to.
					journal.close();
					try {
						dumpCurrent(storage);
						storage.compressStrings();
					} finally {
						startJournal();
					}
					return null;
				}
			});
		} finally {
			transaction.close(false);
		}
	}

	public boolean close(Storage storage) {
		boolean ret = true;
		try {

			// Any failure in these three steps makes close return false but still reaches the
			// unlock below.
			cleaner.close();
			journal.close();
			dumpCurrent(storage);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "closing error", e);
			ret = false;
		} finally {
			try {
				// Runs even after a failed dump, so the lock is released and another process can
				// open the directory.
				lockLock.release();
				lockFile.close();
				// delete lock-file
				File file = new File(dir, LOCK);
				if (!file.delete()) {
					file.deleteOnExit();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "unlock error", e);
			}
		}

		return ret;
	}

}
