package org.telnerio.box.event;

/**
 * An object was deleted.
 */
public interface DeleteObjectEvent extends BoxEvent {
	String getObjectName();
}
