/*
 * Checks rename events: changing an ontology's URI reports the old and new URI to an ontology
 * listener, and renaming a class or object reports the old and new name to a named-entity
 * listener. Setting the same value a second time must fire no event. After a rename, entities are
 * looked up under the new ontology URI. tearDown prints any failure from deleting the fixture
 * ontology so the connection is still closed.
 */
package org.fenvara.model.test;

import org.fenvara.model.Connection;
import org.fenvara.model.NamedEntity;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.event.NamedEntityListener;
import org.fenvara.model.event.NamedEntityRenamedEvent;
import org.fenvara.model.event.OntoListener;
import org.fenvara.model.event.OntologyEvent;
import org.fenvara.model.event.OntologyRenamedEvent;
import org.fenvara.model.test.support.SessionTestCase;

public class RenameListenerTestCase extends SessionTestCase {

	protected static final int LISTENERS = 20;
	private Connection con;
	private Ontology ont;

	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcaserename");
	}

	@Override
	protected void tearDown() throws Exception {
		// Deletion may fail after the URI was changed by a test; the failure is only printed so
		// close() still runs.
		try {
			ont.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			con.close();
		}
	}

	// test onto-renaming
	public void testOntoRename() throws Exception {
		MyOntoListener l = new MyOntoListener();
		session.getListenerManager().addOntoListener(l);
		// Null fields before any change show that the listener starts empty.
		assertEquals(null, l.getNewURI());
		assertEquals(null, l.getOldURI());

		// rename onto
		String oldURI = ont.getURI();
		ont.setURI("http://another-long-uri");
		String newURI = ont.getURI();
		assertEquals(oldURI, l.getOldURI());
		assertEquals(newURI, l.getNewURI());
		// Looking up the new URI must return an ontology equal to the renamed one.
		Ontology ont2 = con.getOntology(newURI);
		assertEquals(ont, ont2);
		assertEquals(ont.getURI(), ont2.getURI());

		// reset l and rename to the same URI again: no event expected
		l.reset();
		assertEquals(null, l.getNewURI());
		assertEquals(null, l.getOldURI());
		// Same URI as the current one; fields that stay null show no rename event was fired.
		ont.setURI("http://another-long-uri");
		assertEquals(null, l.getNewURI());
		assertEquals(null, l.getOldURI());

		session.getListenerManager().removeOntoListener(l);

		// entities are found under the renamed ontology URI
		OntClass cl = ont.createOntClass("2333");
		try {
			String n = ont.getURI();
			con.getEntity(n + "#2333");
			ont.setURI("http://34555");
			assertNotNull(con.getEntity("http://34555#2333"));
			con.getOntClassByFullName("http://34555#2333");
		} finally {
			cl.delete();
		}
	}

	/**
	 * Stores the old and new URI from the latest rename event; reset() clears both so a missing
	 * later event shows up as null.
	 */
	protected static class MyOntoListener implements OntoListener {
		String oldURI;
		String newURI;

		@Override
		public void ontologyCreated(OntologyEvent event) {
		}

		@Override
		public void ontologyRenamed(OntologyRenamedEvent event) {
			this.oldURI = event.getOldURI();
			this.newURI = event.getNewURI();
		}

		@Override
		public void ontologyDeleted(OntologyEvent event) {
		}

		public void reset() {
			this.oldURI = null;
			this.newURI = null;
		}

		public String getOldURI() {
			return oldURI;
		}

		public String getNewURI() {
			return newURI;
		}
	}

	// test namedEntity-renaming
	void testNamedEntity(NamedEntity ent) throws Exception {
		// Shared by testOntClass and testOntObject; it is not public, so JUnit 3 never runs it as
		// a test on its own.
		MyNamedEntityListener l = new MyNamedEntityListener();
		session.getListenerManager().addNamedEntityListener(l);
		assertEquals(null, l.getNewName());
		assertEquals(null, l.getOldName());

		// rename entity
		String oldName = ent.getName();
		ent.setName("very-long-name");
		assertEquals(ent.getName(), l.getNewName());
		assertEquals(oldName, l.getOldName());

		// reset l and rename to the same name again: no event expected
		l.reset();
		assertEquals(null, l.getNewName());
		assertEquals(null, l.getOldName());
		// The entity already has this name, so no rename event should reach the listener.
		ent.setName("very-long-name");
		assertEquals(null, l.getNewName());
		assertEquals(null, l.getOldName());

		session.getListenerManager().removeNamedEntityListener(l);
	}

	public void testOntClass() throws Exception {
		// The class is deleted in finally whether or not the rename checks pass.
		OntClass cl = ont.createOntClass("test");
		try {
			testNamedEntity(cl);
		} finally {
			cl.delete();
		}
	}

	public void testOntObject() throws Exception {
		OntObject object = ont.createOntObject("test");
		try {
			testNamedEntity(object);
		} finally {
			object.delete();
		}
	}

	/**
	 * Stores the old and new name from the latest rename event of any named entity.
	 */
	protected static class MyNamedEntityListener implements
			NamedEntityListener {
		String oldName;
		String newName;

		public MyNamedEntityListener() {
		}

		public void reset() {
			this.oldName = null;
			this.newName = null;
		}

		@Override
		public void namedEntityRenamed(NamedEntityRenamedEvent event) {
			this.oldName = event.getOldName();
			this.newName = event.getNewName();
		}

		public String getOldName() {
			return oldName;
		}

		public String getNewName() {
			return newName;
		}

	}
}
