package org.telnerio.box.query;

/**
 * One parameter of a function signature, as FunctionInfo lists it.
 */
public class FunctionParam {

	private final String name;
	private final boolean collectionWise;
	private final String type;

	public FunctionParam(String name, boolean collectionWise, String type) {
		this.name = name;
		this.collectionWise = collectionWise;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public boolean isCollectionWise() {
		return collectionWise;
	}

	public String getType() {
		return type;
	}

}
