package org.telnerio.box.event;

/**
 * An o-property was created.
 */
public interface CreateOPropertyEvent extends BoxEvent {
	String getPropertyName();
}
