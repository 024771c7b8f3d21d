package org.telnerio.box.event;

/**
 * An object was created.
 */
public interface CreateObjectEvent extends BoxEvent {
	String getObjectName();
}
