package org.telnerio.box.event;

/**
 * An annotation of an entity was set or removed (value null).
 */
public interface SetAnnotationEvent extends BoxEvent {
	String getName();
	String getAnnoName();
	String getAnnoValue();
	String getOldAnnoValue();
}
