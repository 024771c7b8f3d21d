package org.telnerio.box;

/**
 * Keeps the {@link BoxEventListener}s of one box.
 */
public interface BoxListenerManager {
	void addActionListener(BoxEventListener listener);

	void removeActionListener(BoxEventListener listener);
}
