package org.telnerio.box;

/**
 * Loads a required ontology into a box.
 */
public interface RequireManager {

	/**
	 * Loads the ontology uri through worker; the ontologies it requires in turn go to loader.
	 * Returns false if this manager does not know uri.
	 */
	boolean loadRequired(BoxWorker worker, SubRequireLoader loader, String uri);

	/**
	 * Requires the ontologies that a loaded ontology needs.
	 */
	public interface SubRequireLoader {
		void require(String uri);
	}
}
