package org.telnerio.box.event;

/**
 * The domain of an o-property was set or cleared (null).
 */
public interface SetOPropertyDomainEvent extends BoxEvent {
	String getPropertyName();
	String getDomain();
	String getOldDomain();
}
