package org.telnerio.box.event;

/**
 * A t-property was deleted.
 */
public interface DeleteTPropertyEvent extends BoxEvent {
	String getPropertyName();
}
