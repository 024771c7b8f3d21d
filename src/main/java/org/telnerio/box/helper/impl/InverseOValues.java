package org.telnerio.box.helper.impl;

import org.telnerio.box.BoxWorker;

/**
 * Values view of the objects that hold one object in an oproperty (the inverse direction).
 */
public class InverseOValues extends OValues {

	private final int objectId;
	private final int opropId;

	public InverseOValues(BoxWorker worker, int objectId, int opropId) {
		super(worker);
		this.objectId = objectId;
		this.opropId = opropId;
	}

	@Override
	public int[] ovalues() {
		return worker.owners(opropId, objectId);
	}

	@Override
	public <T> T tpropException() {
		throw new UnsupportedOperationException(worker.name(opropId) + " is not tproperty");
	}

}
