/*
 * Abstract base for ids of named entities; it adds nothing beyond EntityId.
 */
package org.telnerio.libretto.adapter;

public abstract class NamedEntityId extends EntityId{

    NamedEntityId(int id) {
        super(id);
    }
}
