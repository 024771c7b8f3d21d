package org.fenvara.model.event;

/**
 * Told when text properties are created or deleted.
 */
public interface TPropertyListener {

    void tPropertyCreated(TPropertyEvent event);

    void tPropertyDeleted(TPropertyEvent event);

}
