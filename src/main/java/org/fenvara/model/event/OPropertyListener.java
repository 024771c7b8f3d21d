package org.fenvara.model.event;

/**
 * Told when object properties are created or deleted.
 */
public interface OPropertyListener {

    void oPropertyCreated(OPropertyEvent event);

    void oPropertyDeleted(OPropertyEvent event);

}
