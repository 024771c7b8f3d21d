package org.telnerio.box.event;

/**
 * The range of a t-property was set or cleared.
 */
public interface SetTPropertyRangeEvent extends BoxEvent {
}
