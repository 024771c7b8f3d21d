package org.telnerio.box.event;

/**
 * A type was deleted.
 */
public interface DeleteTypeEvent extends BoxEvent {
}
