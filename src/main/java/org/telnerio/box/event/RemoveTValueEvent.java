package org.telnerio.box.event;

/**
 * A literal value was removed from an object's t-property.
 */
public interface RemoveTValueEvent extends BoxEvent {
	String getObjectName();
	String getPropertyName();
	int getIndex();
	String getOldValue();
}
