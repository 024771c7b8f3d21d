package org.telnerio.storage;

import org.telnerio.fast.box.FastBox;

/**
 * The in-memory box: a {@link FastBox} without a directory.
 */
public class StorageBox extends FastBox {

	public StorageBox() {
		super(null);
	}
}
