package org.telnerio.box.event;

/**
 * The range of an o-property was set or cleared.
 */
public interface SetOPropertyRangeEvent extends BoxEvent {
}
