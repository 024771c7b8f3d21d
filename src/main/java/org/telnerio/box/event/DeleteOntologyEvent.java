package org.telnerio.box.event;

/**
 * An ontology was deleted.
 */
public interface DeleteOntologyEvent extends BoxEvent {
	String getURI();
}
