package org.telnerio.box.event;

/**
 * A class was made a subclass of another.
 */
public interface AddSubclassEvent extends BoxEvent {
}
