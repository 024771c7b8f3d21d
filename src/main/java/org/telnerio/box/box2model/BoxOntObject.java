/*
 * Object view that reads class membership and property values through the worker and writes
 * changes through worker.write(). Property and value arguments are cast to BoxNamedEntity or
 * BoxOntClass to get their ids, so they must be views from this package. The single-value getters
 * and the by-name property filters are built on the list-returning queries.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;

public class BoxOntObject extends BoxNamedEntity implements OntObject {

	public BoxOntObject(BoxConnection con, int name) {
		super(con, name);
	}

	@Override
	public Collection<OntClass> getOntClasses() {
		return con.wrapOntClasses(con.worker.classesDirect(fn));
	}

	@Override
	public Collection<OntClass> getAllOntClasses() {
		return con.wrapOntClasses(con.worker.classes(fn));
	}

	@Override
	public boolean isInstanceOf(OntClass cl) {
		return BoxConnection.contains(con.worker.classes(fn), ((BoxOntClass) cl).fn);
	}

	@Override
	public Collection<TProperty> getAllTProperties() {
		return con.wrapTProperties(con.worker.tprops(fn));
	}

	@Override
	public Collection<OProperty> getAllOProperties() {
		return con.wrapOProperties(con.worker.oprops(fn));
	}

	/**
	 * Filters all TProperties by local name; each getName call asks the worker again. An unknown
	 * name gives an empty collection.
	 */
	@Override
	public Collection<TProperty> getTProperties(String name) {
		Collection<TProperty> r = getAllTProperties();
		Collection<TProperty> ret = new ArrayList<TProperty>(r.size());
		for (TProperty tprop : r) {
			if (tprop.getName().equals(name)) {
				ret.add(tprop);
			}
		}
		return ret;
	}

	@Override
	public Collection<OProperty> getOProperties(String name) {
		Collection<OProperty> r = getAllOProperties();
		Collection<OProperty> ret = new ArrayList<OProperty>(r.size());
		for (OProperty oprop : r) {
			if (oprop.getName().equals(name)) {
				ret.add(oprop);
			}
		}
		return ret;
	}

	@Override
	public void addOntClass(OntClass ontClass) {
		con.worker.write().addObjectClass(fn, ((BoxOntClass) ontClass).fn);
	}

	/**
	 * Returns the first value in the worker's order, or null when the property has none.
	 */
	@Override
	public OntObject getOPropertyValue(OProperty prop) {
		List<OntObject> ret = getOPropertyValues(prop);
		if (ret.isEmpty()) {
			return null;
		}else{
			return ret.get(0);
		}
	}

	@Override
	public List<OntObject> getOPropertyValues(OProperty prop) {
		return con.wrapOntObjects(con.worker.objects(fn, ((BoxNamedEntity) prop).fn));
	}

	/**
	 * Arguments go to the worker as property then this object, the reverse of getOPropertyValues,
	 * so the result is the objects that hold this one as a value of prop.
	 */
	@Override
	public Collection<OntObject> getOwners(OProperty prop) {
		return con.wrapOntObjects(con.worker.owners(((BoxNamedEntity) prop).fn, fn));
	}

	/**
	 * First string in the worker's order, or null when there is none.
	 */
	@Override
	public String getTPropertyString(TProperty prop) {
		List<String> ret = getTPropertyStrings(prop);
		if (ret.isEmpty()) {
			return null;
		}else{
			return ret.get(0);
		}
	}

	@Override
	public List<String> getTPropertyStrings(TProperty prop) {
		return Arrays.asList(con.worker.strings(fn, ((BoxNamedEntity) prop).fn));
	}

	@Override
	public void addOPropertyValue(OProperty prop, OntObject value) {
		con.worker.write().addObject(fn, ((BoxNamedEntity) prop).fn, ((BoxNamedEntity) value).fn);
	}
	
	/**
	 * The index variant places the value at a given position in the property's value list.
	 */
	@Override
	public void addOPropertyValue(OProperty prop, int index, OntObject value) {
		con.worker.write().addObject(fn, ((BoxNamedEntity) prop).fn, index, ((BoxNamedEntity) value).fn);
	}

	/**
	 * Removes by position, using the same worker call as removeTPropertyValue.
	 */
	@Override
	public void removeOPropertyValue(OProperty prop, int index) {
		con.worker.write().removeValue(fn, ((BoxNamedEntity) prop).fn, index);
	}

	@Override
	public void addTPropertyString(TProperty prop, String value) {
		con.worker.write().addString(fn, ((BoxNamedEntity) prop).fn, value);
	}

	@Override
	public void addTPropertyString(TProperty prop, int index, String value) {
		con.worker.write().addString(fn, ((BoxNamedEntity) prop).fn, index, value);
	}

	@Override
	public void removeTPropertyValue(TProperty prop, int index) {
		con.worker.write().removeValue(fn, ((BoxNamedEntity) prop).fn, index);
	}

	/**
	 * Clears values for every property of this object at once.
	 */
	@Override
	public void removeAllValues() {
		con.worker.write().removeValues(fn);
	}

	/**
	 * removeTValues and removeOValues make the same worker call with the property's id.
	 */
	@Override
	public void removeTValues(TProperty tprop) {
		con.worker.write().removeValues(fn, ((BoxNamedEntity) tprop).fn);
	}

	@Override
	public void removeOValues(OProperty oprop) {
		con.worker.write().removeValues(fn, ((BoxNamedEntity) oprop).fn);
	}

}
