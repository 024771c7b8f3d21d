package org.telnerio.box.event;

/**
 * A class was created.
 */
public interface CreateClassEvent extends BoxEvent {
	String getClassName();
}
