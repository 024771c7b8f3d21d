/*
 * Keeps one list of listeners for each kind of model change and delivers events to them. Each
 * register or unregister method edits a single list. Each fire method builds one event from the
 * given URI and names and passes that same instance to every listener in its list, in list order.
 * Ontology creation, deletion and renaming share one list. The class, object and both property
 * lists each serve created and deleted callbacks, and a separate list receives renames of named
 * entities.
 */
package org.fenvara.model.impl;

import java.util.LinkedList;
import java.util.List;

import org.fenvara.model.event.ListenerManager;
import org.fenvara.model.event.NamedEntityListener;
import org.fenvara.model.event.NamedEntityRenamedEvent;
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

public class DefaultListenerManager implements ListenerManager {

    /**
     * Every list is final and starts empty. New listeners go to the head, so iteration runs from
     * the newest registration to the oldest. LinkedList keeps that head insertion constant-time.
     */
    private final List<OntClassListener> ontClassListeners = new LinkedList<OntClassListener>();
    private final List<OPropertyListener> oPropertyListeners = new LinkedList<OPropertyListener>();
    private final List<TPropertyListener> tPropertyListeners = new LinkedList<TPropertyListener>();
    private final List<OntoListener> ontoListeners = new LinkedList<OntoListener>();
    private final List<OntObjectListener> ontObjectListeners = new LinkedList<OntObjectListener>();
    private final List<NamedEntityListener> namedEntityListeners = new LinkedList<NamedEntityListener>();

    @Override
    public void addOntClassListener(OntClassListener ontClassListener) {
        // Index 0 makes the newest listener hear events first. The same listener added twice stays
        // in the list twice and is notified twice per event.
        ontClassListeners.add(0, ontClassListener);
    }

    @Override
    public void removeOntClassListener(OntClassListener ontClassListener) {
        // List.remove drops only the first equal entry, which is the most recent registration
        // because additions go to the head, and does nothing if the listener is absent.
        ontClassListeners.remove(ontClassListener);
    }

    @Override
    public void addOPropertyListener(OPropertyListener oPropertyListener) {
        oPropertyListeners.add(0, oPropertyListener);
    }

    @Override
    public void removeOPropertyListener(OPropertyListener oPropertyListener) {
        oPropertyListeners.remove(oPropertyListener);
    }

    @Override
    public void addTPropertyListener(TPropertyListener tPropertyListener) {
        tPropertyListeners.add(0, tPropertyListener);
    }

    @Override
    public void removeTPropertyListener(TPropertyListener tPropertyListener) {
        tPropertyListeners.remove(tPropertyListener);
    }

    @Override
    public void addOntoListener(OntoListener ontoListener) {
        ontoListeners.add(0, ontoListener);
    }

    @Override
    public void removeOntoListener(OntoListener ontoListener) {
        ontoListeners.remove(ontoListener);
    }

    @Override
    public void addOntObjectListener(OntObjectListener ontObjectListener) {
        ontObjectListeners.add(0, ontObjectListener);
    }

    @Override
    public void removeOntObjectListener(OntObjectListener ontObjectListener) {
        ontObjectListeners.remove(ontObjectListener);
    }

    @Override
    public void addNamedEntityListener(NamedEntityListener listener) {
        namedEntityListeners.add(0, listener);
    }

    @Override
    public void removeNamedEntityListener(NamedEntityListener listener) {
        namedEntityListeners.remove(listener);
    }

    /**
     * An exception thrown by a listener propagates to the caller, and the listeners after it are
     * not notified. A listener that adds or removes a listener of the same kind inside its
     * callback changes the list under iteration, and the LinkedList iterator then throws
     * ConcurrentModificationException.
     */
    public void fireOntClassCreated(String URI, String name) {
        OntClassEvent event = new OntClassEvent(URI, name);
        for (OntClassListener listener : ontClassListeners) {
            listener.ontClassCreated(event);
        }
    }

    /**
     * Deletion builds the same event type as creation from the URI and name; listeners tell the
     * two apart only by which callback is invoked.
     */
    public void fireOntClassDeleted(String URI, String name) {
        OntClassEvent event = new OntClassEvent(URI, name);
        for (OntClassListener listener : ontClassListeners) {
            listener.ontClassDeleted(event);
        }
    }

    public void fireTPropertyCreated(String URI, String name) {
        TPropertyEvent event = new TPropertyEvent(URI, name);
        for (TPropertyListener listener : tPropertyListeners) {
            listener.tPropertyCreated(event);
        }
    }

    public void fireTPropertyDeleted(String URI, String name) {
        TPropertyEvent event = new TPropertyEvent(URI, name);
        for (TPropertyListener listener : tPropertyListeners) {
            listener.tPropertyDeleted(event);
        }
    }

    public void fireOPropertyCreated(String URI, String name) {
        OPropertyEvent event = new OPropertyEvent(URI, name);
        for (OPropertyListener listener : oPropertyListeners) {
            listener.oPropertyCreated(event);
        }
    }

    public void fireOPropertyDeleted(String URI, String name) {
        OPropertyEvent event = new OPropertyEvent(URI, name);
        for (OPropertyListener listener : oPropertyListeners) {
            listener.oPropertyDeleted(event);
        }
    }

    /**
     * Takes only a URI, matching the one-argument OntologyEvent constructor used here.
     */
    public void fireOntologyCreate(String URI) {
        OntologyEvent event = new OntologyEvent(URI);
        for (OntoListener listener : ontoListeners) {
            listener.ontologyCreated(event);
        }
    }

    public void fireOntologyDeleted(String URI) {
        OntologyEvent event = new OntologyEvent(URI);
        for (OntoListener listener : ontoListeners) {
            listener.ontologyDeleted(event);
        }
    }

    public void fireOntObjectCreated(String URI, String name) {
        OntObjectEvent event = new OntObjectEvent(URI, name);
        for (OntObjectListener listener : ontObjectListeners) {
            listener.ontObjectCreated(event);
        }
    }

    public void fireOntObjectDeleted(String URI, String name) {
        OntObjectEvent event = new OntObjectEvent(URI, name);
        for (OntObjectListener listener : ontObjectListeners) {
            listener.ontObjectDeleted(event);
        }
    }

    /**
     * Renames reach the same ontoListeners list as creation and deletion, with the old and new URI
     * carried in one event.
     */
    public void fireOntologyRenamed(String oldURI, String newURI) {
        OntologyRenamedEvent event = new OntologyRenamedEvent(oldURI, newURI);
        for (OntoListener listener : ontoListeners) {
            listener.ontologyRenamed(event);
        }
    }

    /**
     * Carries the entity URI with both names and reaches only listeners added through
     * addNamedEntityListener, not the per-kind lists.
     */
    public void fireNamedEntityRenamed(String uri, String oldName, String newName) {
        NamedEntityRenamedEvent event = new NamedEntityRenamedEvent(uri, oldName, newName);
        for (NamedEntityListener listener : namedEntityListeners) {
            listener.namedEntityRenamed(event);
        }
    }
}
