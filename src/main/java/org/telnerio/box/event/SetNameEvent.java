package org.telnerio.box.event;

/**
 * A named entity was renamed; it keeps its id.
 */
public interface SetNameEvent extends BoxEvent {
	String getOldName();
	String getNewName();
}
