package org.telnerio.box.event;

import java.util.Collection;

/**
 * A subclass link was removed.
 */
public interface RemoveSubclassEvent extends BoxEvent {
	String getSuperName();
	String getSubName();
	Collection<String> getNewSuperNames();
}
