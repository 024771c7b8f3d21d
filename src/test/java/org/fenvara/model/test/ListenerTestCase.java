/*
 * Checks that the session's listener manager sends create and delete events for ontologies,
 * ontology objects, classes, typed properties and object properties to registered listeners. Each
 * test registers one or more of the nested recording listeners, makes changes through the
 * connection or the fixture ontology, and asserts on the fields those listeners stored. Listeners
 * are removed in finally blocks because the session is shared. setUp opens a connection and
 * creates a fixture ontology, and tearDown deletes it before closing the connection.
 */
package org.fenvara.model.test;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.event.OPropertyEvent;
import org.fenvara.model.event.OPropertyListener;
import org.fenvara.model.event.OntClassEvent;
import org.fenvara.model.event.OntClassListener;
import org.fenvara.model.event.OntObjectEvent;
import org.fenvara.model.event.OntObjectListener;
import org.fenvara.model.event.OntoListener;
import org.fenvara.model.event.OntologyEvent;
import org.fenvara.model.event.OntologyRenamedEvent;
import org.fenvara.model.event.TPropertyEvent;
import org.fenvara.model.event.TPropertyListener;
import org.fenvara.model.test.support.SessionTestCase;

public class ListenerTestCase extends SessionTestCase {
	
	/**
	 * Number of ontology listeners testOnto registers together, so every registered listener is
	 * checked for every event, not just one.
	 */
	private static final int LISTENERS = 20;
	private Connection con; 
	private Ontology ont;
	
    protected void setUp() throws Exception {    	
    	// The fixture ontology is created before any test adds listeners, so its creation event is
    	// never recorded.
    	con= session.openConnection();
    	ont= con.createOntology("http://ontology.example/testcase");
	}

    @Override
	protected void tearDown() throws Exception {
		// Reverse of setUp: the ontology is deleted while the connection that created it is still
		// open.
		ont.delete();
		con.close();
	}

	public void testOnto() throws Exception {
		List<TestOntoListener> listeners= new ArrayList<>();
		for (int t= 0; t < LISTENERS; t++) {
			TestOntoListener listener= new TestOntoListener();
			listeners.add(listener);
			session.getListenerManager().addOntoListener(listener);
		}
		try {
			String name1= "http://onto1";
			String name2= "http://ont2";
			// This local ont shadows the fixture field; it is deleted in the matching finally
			// block below.
			Ontology ont= con.createOntology(name1);
			try {
				for (TestOntoListener listener : listeners) {
					assertEquals(name1, listener.lastCreatedURL);
				}
				// A second creation overwrites lastCreatedURL in every listener, so the check
				// shows the most recent event is the one stored.
				Ontology ont2= con.createOntology(name2);
				try {
					for (TestOntoListener listener : listeners) {
						assertEquals(name2, listener.lastCreatedURL);
					}
				} finally {
					// The nested finally blocks delete ont2 before ont, so each listener's
					// lastDeletedURL is name2 first and then name1.
					ont2.delete();
					for (TestOntoListener listener : listeners) {
						assertEquals(name2, listener.lastDeletedURL);
					}
				}
			} finally {
				ont.delete();
				for (TestOntoListener listener : listeners) {
					assertEquals(name1, listener.lastDeletedURL);
				}
			}
		} finally {
			// Unregistering in finally keeps these twenty listeners from receiving events caused
			// by later tests on the shared session.
			for (TestOntoListener listener : listeners) {
				session.getListenerManager().removeOntoListener(listener);
			}
		}
	}
		
	public void testOntObjectListener() throws Exception {
		TestOntObjectListener listener= new TestOntObjectListener();
		session.getListenerManager().addOntObjectListener(listener);
		try {
			OntObject obj= null;
			OntObject obj2= null;
			try {
				// No name is passed here, so the expected name is read back from the created
				// object.
				obj= ont.createOntObject();
				assertEquals(obj.getOntology().getURI(), listener.lastCreatedURL);
				assertEquals(obj.getName(), listener.lastCreatedName);
				
				obj2= ont.createOntObject("a-name");
				assertEquals(obj2.getOntology().getURI(), listener.lastCreatedURL);
				assertEquals(obj2.getName(), listener.lastCreatedName);			
			} finally {
				if (obj2 != null) {
					// The URI and name are read before delete() so the expected values do not come
					// from the deleted object.
					String ont= obj2.getOntology().getURI();
					String name= obj2.getName();
					obj2.delete();
					assertEquals(ont, listener.lastDeleteURL);
					// ontObjectDeleted writes the event's name into lastCreatedName, so this check
					// compares against the deleted object's name.
					assertEquals(name, listener.lastCreatedName);
				}
				if (obj != null)
					obj.delete();
			}
		} finally {
			session.getListenerManager().removeOntObjectListener(listener);			
		}
	}
	
	public void testOntClassDelete() throws Exception{
		OntClass cl= ont.createOntClass("test1");
		try {
			TestOntClassListener listener= new TestOntClassListener();
			session.getListenerManager().addOntClassListener(listener);
			try {
				// The flag starts false and only ontClassDeleted sets it, so it proves an event
				// arrived during this test.
				assertFalse(listener.deleted);
				cl.delete();
				// Clearing cl tells the outer finally that the class is already gone, so it is not
				// deleted a second time.
				cl= null;
				assertTrue(listener.deleted);
			} finally {
				session.getListenerManager().removeOntClassListener(listener);
			}
		} finally {
			if (cl != null)
				cl.delete();
		}
	}
	
	public void testOntClassDelete2(){
		OntClass cl= ont.createOntClass("base");
		// cl2 is created with cl as its parent, and deleting cl while cl2 exists is expected to
		// throw.
		OntClass cl2 =  ont.createOntClass("child", cl);
		try {			
			TestOntClassListener listener= new TestOntClassListener();
			try {
				session.getListenerManager().addOntClassListener(listener);
				listener.deleted= false;
				assertFalse(listener.deleted);
				try{
					// fail() throws an Error, which catch (Exception) does not catch, so only an
					// exception from delete() is swallowed here.
					cl.delete();
					fail("should raise Exception");
				}catch(Exception e){}
				// The refused delete must not have fired a class-deleted event.
				assertFalse(listener.deleted);
				cl2.delete();
				cl2= null;
				assertTrue(listener.deleted);
				// The flag is reset so the parent's deletion is observed on its own.
				listener.deleted= false;
				assertFalse(listener.deleted);
				cl.delete();
				cl= null;
				assertTrue(listener.deleted);
			} finally {
				session.getListenerManager().removeOntClassListener(listener);
			}			
		} finally {
			if (cl != null)
				cl.delete();
			if (cl2 != null)
				cl2.delete();
		}
	}
	
	public void testTPropertyListener() throws Exception {
		String name= ont.getURI() + "#tproperty";
		TestTPropertyListener listener= new TestTPropertyListener();
		session.getListenerManager().addTPropertyListener(listener);
		try {
			assertEquals(null, listener.lastCreated);
			assertEquals(null, listener.lastDeleted);
			
			TProperty tprop= ont.createTProperty("tproperty", null, null, null, null);
			try {
				assertEquals(name, listener.lastCreated);
				// Clearing lastCreated lets the check after delete() show that deletion fires no
				// creation event.
				listener.lastCreated= null;
				assertEquals(null, listener.lastDeleted);
			} finally {
				tprop.delete();
			}
			
			assertEquals(null, listener.lastCreated);
			assertEquals(name, listener.lastDeleted);		
		} finally {
			session.getListenerManager().removeTPropertyListener(listener);
		}
	}
	
	public void testOPropertyListener() throws Exception {
		String name= ont.getURI() + "#oproperty";
		TestOPropertyListener listener= new TestOPropertyListener();
		session.getListenerManager().addOPropertyListener(listener);
		try {
			assertEquals(null, listener.lastCreated);
			assertEquals(null, listener.lastDeleted);
			
			OProperty prop= ont.createOProperty("oproperty", null, null, null, null);
			try {
				assertEquals(name, listener.lastCreated);
				// Cleared so the later null check shows delete() does not report a creation.
				listener.lastCreated= null;
				assertEquals(null, listener.lastDeleted);
			} finally {
				prop.delete();
			}
			
			assertEquals(null, listener.lastCreated);
			assertEquals(name, listener.lastDeleted);		
		} finally {
			session.getListenerManager().removeOPropertyListener(listener);
		}
	}
	
	/**
	 * Keeps only the URI of the latest created and deleted ontology; rename events are ignored.
	 */
	protected static class TestOntoListener implements OntoListener {
		
		String lastCreatedURL;
		String lastDeletedURL;

		@Override
		public void ontologyCreated(OntologyEvent event) {
			lastCreatedURL= event.getURI();
		}

		@Override
		public void ontologyRenamed(OntologyRenamedEvent event) {
		}

		@Override
		public void ontologyDeleted(OntologyEvent event) {
			lastDeletedURL= event.getURI();
		}
		
	}
	
	/**
	 * Records the ontology URI and entity name of the latest object events; the delete handler
	 * stores the name in lastCreatedName as well.
	 */
	protected static class TestOntObjectListener implements OntObjectListener {
		
		String lastCreatedURL;
		String lastCreatedName;
		String lastDeleteURL;
		protected String lastDeleteName;

		@Override
		public void ontObjectCreated(OntObjectEvent event) {
			lastCreatedName= event.getName();
			lastCreatedURL= event.getURI();			
		}

		@Override
		public void ontObjectDeleted(OntObjectEvent event) {
			lastCreatedName= event.getName();
			lastDeleteURL= event.getURI();
		}
		
	}
	
	protected static class TestOntClassListener implements OntClassListener {
		
		/**
		 * Set to true by any class deletion; tests reset it by hand before the deletes they want
		 * to observe.
		 */
		boolean deleted = false;

		@Override
		public void ontClassCreated(OntClassEvent event) {
		}

		@Override
		public void ontClassDeleted(OntClassEvent event) {
			deleted = true;
		}
		
	}
	
	protected static class TestTPropertyListener implements TPropertyListener {
		
		String lastCreated;
		String lastDeleted;

		@Override
		public void tPropertyCreated(TPropertyEvent event) {
			// Joins the event's URI and name with '#' so the result compares directly with the
			// full name tests build.
			lastCreated= event.getURI() + '#' + event.getName();
		}

		@Override
		public void tPropertyDeleted(TPropertyEvent event) {
			lastDeleted= event.getURI() + '#' + event.getName();
		}
		
	}
	
	protected static class TestOPropertyListener implements OPropertyListener {
		
		String lastCreated;
		String lastDeleted;
		
		@Override
		public void oPropertyCreated(OPropertyEvent event) {
			lastCreated= event.getURI() + '#' + event.getName();
		}
		@Override
		public void oPropertyDeleted(OPropertyEvent event) {
			// Same URI-plus-'#'-plus-name form as the creation handler, so one expected string
			// serves both checks.
			lastDeleted= event.getURI() + '#' + event.getName();
		}
		
	}
	
}
