package org.telnerio.box.event;

/**
 * A type was created.
 */
public interface CreateTypeEvent extends BoxEvent {
}
