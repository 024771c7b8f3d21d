/*
 * Object property view whose range is a class, read and written through the worker by id.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;

public class BoxOProperty extends BoxProperty implements OProperty {

	public BoxOProperty(BoxConnection con, int name) {
		super(con, name);
	}

	@Override
	public OntClass getRange() {
		return con.wrapOntClass(con.worker.range(fn));
	}
	
	@Override
	public void setRange(OntClass range) {
		// Passing null sends a null range to the worker; otherwise the argument must be a
		// BoxNamedEntity.
		Integer r = null;
		if (range != null) {
			r = ((BoxNamedEntity) range).fn;
		}
		con.worker.write().setRange(fn, r);
	}

}
