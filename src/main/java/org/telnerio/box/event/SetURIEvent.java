package org.telnerio.box.event;

/**
 * An ontology got a new URI; it keeps its id.
 */
public interface SetURIEvent extends BoxEvent {
	String getOldURI();
	String getNewURI();
}
