/*
 * Sets or clears the domain class of a text property and remembers the previous domain by name so
 * undo can restore it. preverify requires the property to exist, a non-null domain to be an
 * existing class, and no text values to be stored for the property. doAction reads the old domain
 * from tpropDomain before writing the new id or null. getUndoAction relies on doAction having
 * filled oldDomain.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetTPropertyDomainEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class SetTPropertyDomain implements WriteAction, SetTPropertyDomainEvent {

    private final String name;

    private final String domain;

    /**
     * Stays null when the property had no domain, so the undo then clears the domain.
     */
    private String oldDomain;

    public SetTPropertyDomain(String[] data) {
        this(data[0], data[1]);
    }

    public SetTPropertyDomain(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentTProperty(this.name);
        if (domain != null) {
            storage.verifyExistentClass(this.domain);
        }
        BMapInt ts = storage.getValueMap(storage.id(this.name));
        // A value map that exists but has no keys still allows the change, the same as a missing
        // map.
        if (ts != null && ts.keys().length != 0) {
            throw new IllegalStateException("There are values, so domain cannot be changed");
        }
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        BMapOneIntInt propDomain = storage.tpropDomain;
        Integer oldDomainId = propDomain.getDirect(id);
        if (oldDomainId != null) {
            // Stored as a name, because the undo action takes strings.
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
        return new SetTPropertyDomain(this.name, this.oldDomain);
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
