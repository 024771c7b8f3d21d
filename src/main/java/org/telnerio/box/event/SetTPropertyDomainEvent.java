package org.telnerio.box.event;

/**
 * The domain of a t-property was set or cleared (null).
 */
public interface SetTPropertyDomainEvent extends BoxEvent {
	String getPropertyName();
	String getDomain();
	String getOldDomain();
}
