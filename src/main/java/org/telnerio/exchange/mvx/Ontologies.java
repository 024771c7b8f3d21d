package org.telnerio.exchange.mvx;

import java.util.ArrayList;
import java.util.List;

/**
 * The URIs of the ontology and require elements of an MVX file, in file order.
 */
public class Ontologies {
	private final List<String> ontologies = new ArrayList<String>();
	private final List<String> requires = new ArrayList<String>();

	/**
	 * URIs of the ontology elements.
	 */
	public List<String> ontologies() {
		return ontologies;
	}

	/**
	 * URIs of the require elements.
	 */
	public List<String> requires() {
		return requires;
	}
}
