package org.telnerio.box.event;

/**
 * A t-property was created.
 */
public interface CreateTPropertyEvent extends BoxEvent {
	String getPropertyName();
}
