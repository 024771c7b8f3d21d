/*
 * Exposes a BoxWorker through the Connection model interface. Lookups resolve a full name or URI
 * to an integer id through the worker, and the package-private wrap methods turn each id into a
 * lightweight Box* view that holds this connection and the id. Every entity view reads and writes
 * through the same shared worker field, so nulling it in close or closeRollback ends use of all of
 * them. Writes go through worker.write(), and close commits them before closing the worker, while
 * closeRollback closes without committing.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.NamedEntity;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.exception.NotFoundException;

/**
 * Connection backed by a single BoxWorker that every wrapped entity shares.
 */
public class BoxConnection implements Connection {

	/**
	 * Public and mutable: entity views read it directly through the connection, and close nulls
	 * it.
	 */
	public BoxWorker worker;
	
	public BoxConnection(BoxWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public Ontology getOntology(String uri) {
		return wrapOntology(worker.resolve(uri, Entity.ONTOLOGY));
	}
	
	@Override
	public Collection<Ontology> getOntologies() {
		return wrapOntologies(worker.ontologies());
	}

	/**
	 * Closed means the worker reference was cleared by close or closeRollback.
	 */
	@Override
	public boolean isClosed() {
		return worker == null;
	}
	
	@Override
	public void close() {
		// Commit must come before close so pending writes are kept; the worker is then dropped so
		// isClosed turns true.
		worker.commit();
		worker.close();
		worker = null;
	}
	
	@Override
	public void closeRollback() {
		worker.close();
		worker = null;
	}

	@Override
	public OntClass getOntClassByFullName(String fullName) {
		return wrapOntClass(worker.resolve(fullName, Entity.ONTCLASS));
	}

	@Override
	public OProperty getOPropertyByFullName(String fullName) {
		return wrapOProperty(worker.resolve(fullName, Entity.OPROPERTY));
	}
	
	@Override
	public TProperty getTPropertyByFullName(String fullName) {
		return wrapTProperty(worker.resolve(fullName, Entity.TPROPERTY));
	}

	@Override
	public OntObject getOntObjectByFullName(String fullName) {
		return wrapOntObject(worker.resolve(fullName, Entity.ONTOBJECT));
	}
	
	@Override
	public Type getTypeByFullName(String fullName) {
		return wrapType(worker.resolve(fullName, Entity.TYPE));
	}

	/**
	 * Tries the lookups in a fixed order (object, class, TProperty, OProperty, type) and returns
	 * the first that does not throw NotFoundException, so a name known as both an object and a
	 * class comes back as the object. Returns null when every kind fails.
	 */
	@Override
	public NamedEntity getEntity(String fullName) {
		try {
			return getOntObjectByFullName(fullName);
		}catch(NotFoundException e) { }
		try {
			return getOntClassByFullName(fullName);
		}catch(NotFoundException e) { }
		try {
			return getTPropertyByFullName(fullName);
		}catch(NotFoundException e) { }
		try {
			return getOPropertyByFullName(fullName);
		}catch(NotFoundException e) { }
		try {
			return getTypeByFullName(fullName);
		}catch(NotFoundException e) { }
		
		return null;
	}
	
	@Override
	public Ontology createOntology(String uri) {
		// The new ontology's id comes from the write interface and is wrapped directly.
		int id = worker.write().newOntology(uri);
		return new BoxOntology(this, id);
	}
	
	@Override
	public BoxWorker getWorker() {
		return worker;
	}
	
	final Ontology wrapOntology(int uri) {
		return new BoxOntology(this, uri);
	}
	
	final Collection<Ontology> wrapOntologies(int[] uris) {
		Collection<Ontology> ret = new ArrayList<Ontology>(uris.length);
		for (int uri : uris) {
			ret.add(wrapOntology(uri));
		}
		return ret;
	}
	
	/**
	 * A null id gives null; the boxed Integer lets callers pass a "no class" result straight
	 * through.
	 */
	final OntClass wrapOntClass(Integer name) {
		if (name == null) {
			return null;
		}
		return new BoxOntClass(this, name);
	}
	
	/**
	 * Ids arrive as primitive ints, so the null branch of wrapOntClass is never taken here; the
	 * result keeps the array's order.
	 */
	final Collection<OntClass> wrapOntClasses(int[] names) {
		Collection<OntClass> ret = new ArrayList<OntClass>(names.length);
		for (int name : names) {
			ret.add(wrapOntClass(name));
		}
		return ret;
	}
	
	final OntObject wrapOntObject(int name) {
		return new BoxOntObject(this, name);
	}
	
	final List<OntObject> wrapOntObjects(int[] names) {
		List<OntObject> ret = new ArrayList<OntObject>(names.length);
		for (int name : names) {
			ret.add(wrapOntObject(name));
		}
		return ret;
	}
	
	final OProperty wrapOProperty(int name) {
		return new BoxOProperty(this, name);
	}
	
	final BoxTProperty wrapTProperty(int name) {
		return new BoxTProperty(this, name);
	}
	
	final Collection<OProperty> wrapOProperties(int[] properties) {
		Collection<OProperty> ret = new ArrayList<OProperty>(properties.length);
		for (int property : properties) {
			ret.add(wrapOProperty(property));
		}
		return ret;
	}
	
	final Collection<TProperty> wrapTProperties(int[] properties) {
		Collection<TProperty> ret = new ArrayList<TProperty>(properties.length);
		for (int property : properties) {
			ret.add(wrapTProperty(property));
		}
		return ret;
	}
	
	/**
	 * A null id gives null, as in wrapOntClass.
	 */
	final Type wrapType(Integer fn) {
		if (fn == null) {
			return null;
		}
		return new BoxType(this, fn);
	}
	
	final List<Type> wrapTypes(int[] types) {
		List<Type> ret = new ArrayList<Type>(types.length);
		for (int type : types) {
			ret.add(wrapType(type));
		}
		return ret;
	}
	
	/**
	 * Linear scan; an empty array gives false. For example, ids {4, 9} with id 9 returns true on
	 * the second element.
	 */
	static boolean contains(int[] ids, int id) {
		for (int i : ids) {
			if (i == id) {
				return true;
			}
		}
		return false;
	}

}
