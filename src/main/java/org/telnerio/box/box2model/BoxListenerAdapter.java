/*
 * Bridges box-level events into model listener notifications. On construction it registers itself
 * with a BoxListenerManager; the manager then hands it batches of BoxEvents, which are handled one
 * at a time in list order. Each event kind is matched by type and turned into the matching fire
 * call inherited from DefaultListenerManager, with entity full names split into an ontology part
 * and a local part first. close unregisters it, and any event of a kind not tested here is
 * ignored.
 */
package org.telnerio.box.box2model;

import java.util.List;

import org.fenvara.model.impl.DefaultListenerManager;
import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.box.event.CreateOPropertyEvent;
import org.telnerio.box.event.CreateObjectEvent;
import org.telnerio.box.event.CreateOntologyEvent;
import org.telnerio.box.event.CreateTPropertyEvent;
import org.telnerio.box.event.DeleteClassEvent;
import org.telnerio.box.event.DeleteOPropertyEvent;
import org.telnerio.box.event.DeleteObjectEvent;
import org.telnerio.box.event.DeleteOntologyEvent;
import org.telnerio.box.event.DeleteTPropertyEvent;
import org.telnerio.box.event.SetNameEvent;
import org.telnerio.box.event.SetURIEvent;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;

public class BoxListenerAdapter extends DefaultListenerManager implements BoxEventListener {

	private final BoxListenerManager manager;

	/**
	 * Registration happens in the constructor, so the adapter receives events as soon as it
	 * exists.
	 */
	public BoxListenerAdapter(BoxListenerManager manager) {
		this.manager = manager;
		manager.addActionListener(this);
	}

	@Override
	public void process(List<BoxEvent> actions) {
		for (final BoxEvent action : actions) {
			processAction(action);
		}
	}
	
	/**
	 * Call this to stop receiving events; without it the manager keeps a reference to this
	 * adapter.
	 */
	public void close() {
		manager.removeActionListener(this);
	}
	
	/**
	 * The branches form one if/else chain, so at most one fire call is made per event.
	 */
	void processAction(final BoxEvent action) {
		
		// Ontology events carry URIs and are passed on without splitting.
		if (action instanceof CreateOntologyEvent) {
			fireOntologyCreate(((CreateOntologyEvent)action).getURI());
		}else
		if (action instanceof DeleteOntologyEvent) {
			fireOntologyDeleted(((DeleteOntologyEvent)action).getURI());
		}else
		
		if (action instanceof CreateObjectEvent) {
			final String fullName = ((CreateObjectEvent)action).getObjectName();
			final SplittedName data = NameHelper.splitName(fullName);
			fireOntObjectCreated(data.ontology(), data.local());
		}else
		if (action instanceof DeleteObjectEvent) {
			final String fullName = ((DeleteObjectEvent)action).getObjectName();
			final SplittedName data = NameHelper.splitName(fullName);
			fireOntObjectDeleted(data.ontology(), data.local());
		}else

		
		if (action instanceof CreateClassEvent) {
			final String fullName = ((CreateClassEvent)action).getClassName();
			final SplittedName data = NameHelper.splitName(fullName);
			fireOntClassCreated(data.ontology(), data.local());
		}else
		if (action instanceof DeleteClassEvent) {
			final SplittedName data = NameHelper.splitName(((DeleteClassEvent)action).getClassName());
			fireOntClassDeleted(data.ontology(), data.local());
		}else

		
		if (action instanceof CreateTPropertyEvent) {
			final String fullName = ((CreateTPropertyEvent)action).getPropertyName();
			final SplittedName data = NameHelper.splitName(fullName);
			fireTPropertyCreated(data.ontology(), data.local());
		}else
		if (action instanceof DeleteTPropertyEvent) {
			final SplittedName data = NameHelper.splitName(((DeleteTPropertyEvent)action).getPropertyName());
			fireTPropertyDeleted(data.ontology(), data.local());
		}else

		
		if (action instanceof CreateOPropertyEvent) {
			final String fullName = ((CreateOPropertyEvent)action).getPropertyName();
			final SplittedName data = NameHelper.splitName(fullName);
			fireOPropertyCreated(data.ontology(), data.local());
		}else
		if (action instanceof DeleteOPropertyEvent) {
			final SplittedName data = NameHelper.splitName(((DeleteOPropertyEvent)action).getPropertyName());
			fireOPropertyDeleted(data.ontology(), data.local());
		}else
			
		
		if (action instanceof SetNameEvent) {
			final SetNameEvent s = (SetNameEvent)action;
			final SplittedName data = NameHelper.splitName(s.getOldName());
			final SplittedName data2 = NameHelper.splitName(s.getNewName());
			fireNamedEntityRenamed(data.ontology(), data.local(), data2.local());
			
		}else
		if (action instanceof SetURIEvent) {
			final SetURIEvent u = (SetURIEvent)action;
			fireOntologyRenamed(u.getOldURI(), u.getNewURI());
		}
	}

}
