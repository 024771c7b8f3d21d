package org.telnerio.exchange.mvx;

import org.telnerio.box.BoxWorker;

/**
 * Decides what the MVX loader does with required ontologies and with each ontology it is about
 * to load.
 */
public interface OntologyProcessor {
	/**
	 * Called for each require element of the file.
	 */
	void loadRequired(BoxWorker worker, String uri);

	/**
	 * Called for each ontology element, before the ontology is looked up or created.
	 */
	void preloadOntology(BoxWorker worker, String uri);
}
