/*
 * Abstract common parent of TPropertyId and OPropertyId.
 */
package org.telnerio.libretto.adapter;

public abstract class PropertyId extends NamedEntityId {

    protected PropertyId(int id) {
        super(id);
    }
}
