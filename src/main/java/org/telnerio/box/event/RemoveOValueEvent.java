package org.telnerio.box.event;

/**
 * An object value was removed from an object's o-property.
 */
public interface RemoveOValueEvent extends BoxEvent {
	String getObjectName();
	String getPropertyName();
	int getIndex();
	String getOldValue();
}
