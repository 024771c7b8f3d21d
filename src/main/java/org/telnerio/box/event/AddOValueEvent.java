package org.telnerio.box.event;

/**
 * An object value was added to an object's o-property.
 */
public interface AddOValueEvent extends BoxEvent {
	String getValue();
	int getIndex();
}
