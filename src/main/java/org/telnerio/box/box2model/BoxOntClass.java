/*
 * Class view that answers hierarchy, member and property queries through the worker. Each query
 * has a direct form (the *Direct worker calls) and a complete form, and every result is a fresh
 * list of wrapped views. Methods taking an OntClass cast it to BoxOntClass, so the argument must
 * be a view from this package.
 */
package org.telnerio.box.box2model;

import java.util.Collection;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;

public class BoxOntClass extends BoxNamedEntity implements OntClass {

	public BoxOntClass(BoxConnection con, int name) {
		super(con, name);
	}

	@Override
	public Collection<OntClass> getSuperClasses() {
		return con.wrapOntClasses(con.worker.classesDirect(fn));
	}

	@Override
	public Collection<OntClass> getAllSuperClasses() {
		return con.wrapOntClasses(con.worker.classes(fn));
	}

	@Override
	public Collection<OntClass> getSubClasses() {
		return con.wrapOntClasses(con.worker.subclassesDirect(fn));
	}

	@Override
	public Collection<OntObject> getOntObjects() {
		return con.wrapOntObjects(con.worker.objectsDirect(fn));
	}

	@Override
	public Collection<OntObject> getAllOntObjects() {
		return con.wrapOntObjects(con.worker.objects(fn));
	}

	@Override
	public Collection<TProperty> getTProperties() {
		return con.wrapTProperties(con.worker.tpropsDirect(fn));
	}

	@Override
	public Collection<TProperty> getAllTProperties() {
		return con.wrapTProperties(con.worker.tprops(fn));
	}

	@Override
	public Collection<OProperty> getOProperties() {
		return con.wrapOProperties(con.worker.opropsDirect(fn));
	}

	@Override
	public Collection<OProperty> getAllOProperties() {
		return con.wrapOProperties(con.worker.oprops(fn));
	}

	/**
	 * Checks membership in the full superclass list, not just the direct one; a cast of a non-Box
	 * class throws ClassCastException.
	 */
	@Override
	public boolean isSubclassOf(OntClass superClass) {
		return BoxConnection.contains(con.worker.classes(fn), ((BoxOntClass) superClass).fn);
	}

	@Override
	public void addSubClass(OntClass ontClass) {
		// This class's id is passed first and the new subclass's id second.
		con.worker.write().addSubclass(fn, ((BoxOntClass) ontClass).fn);
	}

}
