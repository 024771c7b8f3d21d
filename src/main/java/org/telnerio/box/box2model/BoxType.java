package org.telnerio.box.box2model;

import org.fenvara.model.Type;

/**
 * Model view of a box type.
 */
public class BoxType extends BoxNamedEntity implements Type {

	public BoxType(BoxConnection con, int fn) {
		super(con, fn);
	}

}
