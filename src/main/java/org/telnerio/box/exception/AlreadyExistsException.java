/*
 * Unchecked error for creating an entity whose full name is already taken. The second constructor
 * appends a context line and passes both exceptions to ExUtil.copy.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class AlreadyExistsException extends RuntimeException
{
    public AlreadyExistsException(String type, String fullName)
    {
        super("An entity with the " + fullName + " name already exists" +
                " (trying to create " + type + ')');
    }

    public AlreadyExistsException(AlreadyExistsException e, String when)
    {
        super(e.getMessage() + "\n" + when);
        ExUtil.copy(this, e);
    }
}
