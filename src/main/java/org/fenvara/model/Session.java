package org.fenvara.model;

import org.fenvara.model.event.ListenerManager;

/**
 * Access to one model store: opens connections and holds the model listeners.
 */
public interface Session {

    Connection openConnection();

    ListenerManager getListenerManager();

    void close();

}
