/*
 * ovalues gives the objects that objectId holds under opropId, read forward; tpropException always
 * throws, naming the oproperty in its message.
 */
package org.telnerio.box.helper.impl;

import org.telnerio.box.BoxWorker;

/**
 * Values view of the objects one object holds in an oproperty.
 */
public class DirectOValues extends OValues {

	private final int objectId;
	private final int opropId;

	public DirectOValues(BoxWorker worker, int objectId, int opropId) {
		super(worker);
		this.objectId = objectId;
		this.opropId = opropId;
	}

	@Override
	public int[] ovalues() {
		return worker.objects(objectId, opropId);
	}

	@Override
	public <T> T tpropException() {
		throw new UnsupportedOperationException(worker.name(opropId) + " is not tproperty");
	}

}
