package org.telnerio.box.event;

import java.util.Collection;

/**
 * A class was removed from an object.
 */
public interface RemoveObjectClassEvent extends BoxEvent {
	String getObjectName();
	String getClassName();
	Collection<String> getNewClassNames();
}
