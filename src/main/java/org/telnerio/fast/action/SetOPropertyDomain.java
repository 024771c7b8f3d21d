/*
 * Sets or clears the domain class of an object property and remembers the previous domain by name
 * so undo can restore it. preverify requires the property to exist, a non-null domain to be an
 * existing class, and the property to have no object values yet. doAction then writes the new
 * domain id, or null, into opropDomain. getUndoAction relies on doAction having filled oldDomain.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetOPropertyDomainEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class SetOPropertyDomain implements WriteAction, SetOPropertyDomainEvent {

    private final String name;

    private final String domain;

    /**
     * Stays null when the property had no domain, so the undo then clears the domain.
     */
    private String oldDomain = null;

    public SetOPropertyDomain(String[] data) {
        this(data[0], data[1]);
    }

    public SetOPropertyDomain(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentOProperty(this.name);
        if (domain != null) {
            storage.verifyExistentClass(this.domain);
        }
        BMapIntIntLazy ov = storage.ovalues.get(storage.id(this.name));
        // Changing the domain is blocked once any subject has values for this property.
        if (ov != null && ov.keys().length != 0) {
            throw new IllegalStateException("There are ovalues, so domain cannot be changed");
        }
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        BMapOneIntInt propDomain = storage.opropDomain;
        Integer oldDomainId = propDomain.getDirect(id);
        if (oldDomainId != null) {
            // Kept as a name rather than an id, because the undo action is built from strings.
            oldDomain = storage.name(oldDomainId);
        }
        if (domain == null) {
            // A null domain is written as a null entry for this id.
            propDomain.put(id, null);
        } else {
            propDomain.put(id, storage.id(domain));
        }
    }

    @Override
    public final String[] saveData() {
        return new String[]{name, domain};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new SetOPropertyDomain(name, oldDomain);
    }

    @Override
    public final String getPropertyName() {
        return name;
    }

    @Override
    public final String getDomain() {
        return domain;
    }

    @Override
    public final String getOldDomain() {
        return this.oldDomain;
    }

}
