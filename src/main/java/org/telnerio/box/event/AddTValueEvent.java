package org.telnerio.box.event;

/**
 * A literal value was added to an object's t-property.
 */
public interface AddTValueEvent extends BoxEvent {
	String getValue();
	int getIndex();
}
