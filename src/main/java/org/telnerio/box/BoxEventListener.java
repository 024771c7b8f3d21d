package org.telnerio.box;

import java.util.List;

import org.telnerio.box.event.BoxEvent;

/**
 * Receives the actions of each committed transaction, in the order they were made. A rolled-back
 * transaction sends nothing.
 */
public interface BoxEventListener {
	void process(List<BoxEvent> events);
}
