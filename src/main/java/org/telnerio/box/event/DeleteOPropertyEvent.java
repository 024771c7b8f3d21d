package org.telnerio.box.event;

/**
 * An o-property was deleted.
 */
public interface DeleteOPropertyEvent extends BoxEvent {
	String getPropertyName();
}
