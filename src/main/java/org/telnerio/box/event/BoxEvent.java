package org.telnerio.box.event;

/**
 * One change made by a committed transaction, as handed to a
 * {@link org.telnerio.box.BoxEventListener}.
 */
public interface BoxEvent {
}
