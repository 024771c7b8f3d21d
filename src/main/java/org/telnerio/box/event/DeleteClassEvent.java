package org.telnerio.box.event;

/**
 * A class was deleted.
 */
public interface DeleteClassEvent extends BoxEvent {
	String getClassName();
}
