/*
 * Base view of a stored entity, identified only by its integer id and the connection whose worker
 * answers every read and accepts every write. Names, ontology and annotations are fetched on each
 * call, so nothing is cached here.
 */
package org.telnerio.box.box2model;

import java.util.Arrays;
import java.util.List;

import org.fenvara.model.NamedEntity;
import org.fenvara.model.Ontology;

public class BoxNamedEntity implements NamedEntity {
	
	/**
	 * Entity id in the worker; equality and hashing rest on it alone.
	 */
	public final int fn;
	public final BoxConnection con;

	public BoxNamedEntity(BoxConnection con, int fn) {
		this.con = con;
		this.fn = fn;
	}

	@Override
	public Ontology getOntology() {
		return con.wrapOntology(con.worker.ontology(fn));
	}

	@Override
	public String getName() {
		return con.worker.local(fn);
	}

	@Override
	public void setName(String name) {
		// Builds a new full name in the entity's current ontology, so the entity keeps its
		// ontology when renamed.
		final String newFN = con.worker.name(con.worker.ontology(fn), name);
		con.worker.write().rename(fn, newFN);
	}
	
	@Override
	public String getFullName() {
		return con.worker.name(fn);
	}

	@Override
	public void delete() {
		con.worker.write().delete(fn);
	}

	@Override
	public List<String> getAnnotationNames() {
		return Arrays.asList(con.worker.annames(fn));
	}
	
	@Override
	public String getAnnotation(String name) {
		return con.worker.anno(fn, name);
	}

	@Override
	public void putAnnotation(String name, String value) {
		con.worker.write().annotate(fn, name, value);
	}


	/**
	 * Views are created fresh on each lookup, so identity comes from the id: two views of
	 * different subtypes with the same id also compare equal.
	 */
	@Override
	public final int hashCode() {
		return fn;
	}
	
	@Override
	public final boolean equals(Object obj) {
		return obj instanceof BoxNamedEntity && fn == ((BoxNamedEntity) obj).fn;
	}

}
