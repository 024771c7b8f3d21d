/*
 * Unchecked error reporting that an object has no such property. The message lists the object, the
 * property and the property's domain, one per line, and wrapping appends a context line and calls
 * ExUtil.copy.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class DomainException extends RuntimeException
{
    public DomainException(String entityFullName,
                           String propertyFullName,
                           String domainFullName)
    {
        super("The object has no such property.\n" +
              "Object: " + entityFullName + '\n' +
              "Property: " + propertyFullName + '\n' +
              "Domain of property: " + domainFullName);
    }

    public DomainException(DomainException e, String when)
    {
        super(e.getMessage() + "\n" + when);
        ExUtil.copy(this, e);
    }
}
