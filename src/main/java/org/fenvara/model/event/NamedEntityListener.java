package org.fenvara.model.event;

/**
 * Told when an entity gets a new local name.
 */
public interface NamedEntityListener {

    void namedEntityRenamed(NamedEntityRenamedEvent event);

}
