package org.telnerio.box.event;

/**
 * A class was added to an object.
 */
public interface AddObjectClassEvent extends BoxEvent {
}
