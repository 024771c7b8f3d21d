/*
 * Holds box event listeners in a synchronized list that subclasses can read and iterate.
 */
package org.telnerio.box.base;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxListenerManager;

public abstract class BaseBoxListenerManager implements BoxListenerManager {

	protected final List<BoxEventListener> eventListeners = Collections.synchronizedList(new LinkedList<BoxEventListener>());

	@Override
	public final void addActionListener(BoxEventListener listener) {
		// Index 0 puts the newest listener first; adding the same listener twice keeps both
		// entries, and each removal drops only one.
		eventListeners.add(0, listener);
	}

	@Override
	public final void removeActionListener(BoxEventListener listener) {
		eventListeners.remove(listener);
	}

}
