/*
 * Static entry points that move a BoxWorker's data into and out of the MVX exchange format.
 * Imports wrap a file or byte array in an InputStreamGenerator so XmlLoader can open the streams
 * itself, and they hand the XML to an ImportMVX bound to the worker. Exports first open the
 * target. ZipSaver.saveZip then calls back createXML with an XMLWriter for MVXSaver to fill, and
 * onError, which for file targets deletes the file. Overloads without a listener or annotations
 * pass LISTENER and an empty map.
 */
package org.telnerio.exchange;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;
import com.teacode.exception.ExUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.mvx.ImportMVX;
import org.telnerio.exchange.mvx.MVXLoader;
import org.telnerio.exchange.mvx.MVXSaver;
import org.telnerio.exchange.mvx.N;
import org.telnerio.exchange.mvx.Ontologies;
import org.telnerio.exchange.mvx.OntologyProcessor;
import org.telnerio.exchange.mvx.XmlLoader;
import org.telnerio.exchange.mvx.ZipSaver;
import org.telnerio.exchange.mvx.xml.XMLWriter;

public class MVX {
	/**
	 * Progress sink that drops every step text; it is shared by all overloads that take no
	 * listener.
	 */
	public static final ProgressListener LISTENER = new ProgressListener() {
		public void nextStep(String text) {
		}
	};

	protected static class FileInputStreamGenerator implements XmlLoader.InputStreamGenerator {
		private final File file;


		public FileInputStreamGenerator(File file) {
			this.file = file;
		}

		@Override
		public InputStream in() throws IOException {
			// Each call opens a new stream on the file, so the loader can read it more than once;
			// closing it is left to the caller.
			return new FileInputStream(file);
		}
	}

	public static void importFile(final File file, BoxWorker worker)
			throws IOException {
		XmlLoader.processFromZIP(new FileInputStreamGenerator(file),
				new ImportMVX(worker, new HashMap<String, String>(), LISTENER));
	}

	public static void importFile(final File file, BoxWorker worker, OntologyProcessor
			ontologyProcessor)
			throws IOException {
		// Same as the two-argument import, but ImportMVX also gets the given OntologyProcessor.
		XmlLoader.processFromZIP(new FileInputStreamGenerator(file),
				new ImportMVX(worker, new HashMap<String, String>(), LISTENER, ontologyProcessor));
	}

	public static void importFile(final File file, BoxWorker worker, Map<String, String> annotations, ProgressListener listener)
			throws IOException {
		XmlLoader.processFromZIP(new FileInputStreamGenerator(file),
				new ImportMVX(worker, annotations, listener));
	}

	public static void importBuffer(final byte[] data, BoxWorker worker)
			throws IOException {
		XmlLoader.processFromZIP(new XmlLoader.InputStreamGenerator() {
			@Override
			public InputStream in()
					throws IOException {
				// Every call starts a new reader at byte 0 of the same array. The array is not
				// copied, so data must stay unchanged until the import returns.
				return new ByteArrayInputStream(data);
			}
		}, new ImportMVX(worker, new HashMap<String, String>(), LISTENER));
	}

	public static Ontologies ontologies(File file) throws IOException {
		final Ontologies ret = new Ontologies();
		XmlLoader.processFromZIP(new FileInputStreamGenerator(file), new XmlLoader.XmlProcessor() {
			@Override
			public boolean processXml(int step, InputStream in) {
				// Each XML stream only feeds MVXLoader.ontologies, which fills ret; no worker is
				// involved.
				MVXLoader.ontologies(in, ret);
				return false;
			}
		});
		return ret;
	}

	public static void importUnpackedFile(final File file, BoxWorker worker)
			throws IOException {
		importUnpackedFile(file, worker, new HashMap<String, String>(), LISTENER);
	}

	public static void importUnpackedFile(final File file, BoxWorker worker, Map<String, String> annotations, ProgressListener listener)
			throws IOException {
		// Same as importFile, but read through XmlLoader.processUnpacked instead of
		// processFromZIP.
		XmlLoader.processUnpacked(new FileInputStreamGenerator(file),
				new ImportMVX(worker, annotations, listener));
	}

	public static void exportFile(final File file, final BoxWorker worker) {
		exportFile(file, worker, Collections.<String, String>emptyMap(), LISTENER);
	}

	protected static FileOutputStream open(File file) {
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// Turns the checked FileNotFoundException into a RuntimeException with the same
			// message, so the export methods need no throws clause.
			throw (RuntimeException) ExUtil.copy(new RuntimeException(e.getMessage()), e);
		}
	}

	public static void exportFile(final File file, final BoxWorker worker, final Map<String,String> annotations, final ProgressListener listener) {
		// The file is opened, and so created or emptied, before any XML is written; onError
		// deletes it again.
		ZipSaver.saveZip(open(file), new ZipSaver.XMLCreater() {
			@Override
			public void createXML(XMLWriter writer)
					throws Exception {
				listener.nextStep("Создается " + file.getName());
				new MVXSaver(writer, worker).saveBackup(annotations, listener);
			}

			@Override
			public void onError() {
				file.delete();
			}
		});
	}

	public static byte[] exportBuffer(final BoxWorker worker) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipSaver.saveZip(out, new ZipSaver.XMLCreater() {
			@Override
			public void createXML(XMLWriter writer)
					throws Exception {
				new MVXSaver(writer, worker).saveBackup(Collections.<String, String>emptyMap(), LISTENER);
			}

			@Override
			public void onError() {
			}
		});
		// The bytes are read only after saveZip returns. There is no file to remove, so onError
		// does nothing.
		return out.toByteArray();
	}


	/**
	 * Required ontologies are collected before the file is opened. A failed check therefore throws
	 * IllegalStateException without creating the file. The base telnerio ontologies and those
	 * N.isBadOntology flags are skipped. Ontologies already marked required are always kept. Any
	 * other used ontology is added only when autoRequire is true.
	 */
	public static void exportOntology(final BoxWorker worker, final File file, final int ontology, boolean autoRequire) {
		final IntSet required = CCreator.newIntSet(10);
		int[] used = OntologyHelper.getUsedOntologies(worker, ontology);
		for (int i : used) {
			String name = worker.name(i);
			if (name.equals("http://telnerio.org/"))
				continue;
			if (name.equals("http://telnerio.org/map"))
				continue;
			if (N.isBadOntology(name))
				continue;
			// A non-null isRequired result marks an ontology the worker already requires.
			if (worker.isRequired(i) != null) {
				required.add(i);
				continue;
			}
			if (autoRequire)
				required.add(i);
			else throw new IllegalStateException("Ontology " + worker.name(ontology) + " is using another ontology " + worker.name(i));
		}
		ZipSaver.saveZip(open(file), new ZipSaver.XMLCreater() {
			@Override
			public void createXML(XMLWriter writer)
					throws Exception {
				new MVXSaver(writer, worker).saveBackupOntology(ontology, required);
			}

			@Override
			public void onError() {
				file.delete();
			}
		});
	}
}
