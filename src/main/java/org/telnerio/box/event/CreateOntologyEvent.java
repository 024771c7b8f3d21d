package org.telnerio.box.event;

/**
 * An ontology was created.
 */
public interface CreateOntologyEvent extends BoxEvent {
	String getURI();
}
