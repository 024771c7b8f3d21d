/*
 * Runs a three-pass import of one backup document, one MVXLoader step per processXml call, with
 * steps numbered 0 to 2. It also serves as its own default OntologyProcessor: it adds required
 * ontologies to the writer and does no work before an ontology loads.
 */
package org.telnerio.exchange.mvx;

import java.io.InputStream;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.ProgressListener;

public class ImportMVX implements XmlLoader.XmlProcessor, OntologyProcessor {
	private final BoxWorker worker;
	private final Map<String, String> annotations;
	private final ProgressListener listener;
	private final OntologyProcessor processor;

	public ImportMVX(BoxWorker worker, Map<String, String> annotations, ProgressListener listener, OntologyProcessor processor) {
		this.worker = worker;
		this.annotations = annotations;
		this.listener = listener;
		// A null processor makes this object the handler, so require elements go to loadRequired
		// below.
		this.processor = processor == null ? this : processor;
	}

	public ImportMVX(BoxWorker worker, Map<String, String> annotations, ProgressListener listener) {
		this(worker, annotations, listener, null);
	}

	@Override
	public boolean processXml(int step, InputStream in) {
		// Steps 0 and 1 return true and step 2 returns false. Any other step number throws.
		switch (step) {
			case 0:
				MVXLoader.loadBackupStep1(in, worker, annotations, listener, processor);
				return true;
			case 1:
				MVXLoader.loadBackupStep2(in, worker, listener);
				return true;
			case 2:
				MVXLoader.loadBackupStep3(in, worker, listener);
				return false;
			default:
				throw new IllegalStateException("step == " + step);
		}
	}

	@Override
	public void loadRequired(BoxWorker worker, String uri) {
		worker.write().require(uri);
	}

	@Override
	public void preloadOntology(BoxWorker worker, String uri) {
	}
}
