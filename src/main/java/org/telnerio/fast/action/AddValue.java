package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;

import org.telnerio.box.exception.DomainException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

/**
 * Common part of the actions that add a value to an object's property.
 */
public abstract class AddValue implements WriteAction
{
    protected final String name;
    protected final String propertyName;

    protected AddValue(String name, String propertyName) {
        this.name = name;
        this.propertyName = propertyName;
    }

    public String getObjectName() {
        return name;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Passes when the property has no domain in domainMap, or when the object's classes or their
     * superclasses contain it. Otherwise it throws DomainException.
     */
    protected void verifyDomain(Storage storage, BMapOneIntInt domainMap) {
        Integer domain = domainMap.getDirect(storage.id(propertyName));
        if (domain != null) {
            IntList classes = storage.objectClasses.getDirect(storage.id(name));
            if (classes.contains(domain))
                return;
            if (storage.getAllSuperclasses(classes).contains(domain))
                return;
            throw new DomainException(name, propertyName, storage.name(domain));
        }
    }
}
