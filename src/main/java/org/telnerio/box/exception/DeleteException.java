/*
 * Unchecked error for a refused delete, with the type lowercased in the message. Wrapping appends
 * a context line and calls ExUtil.copy.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class DeleteException extends RuntimeException
{
    public DeleteException(String type, String fullName, String reason)
    {
        super(type.toLowerCase() + " \"" + fullName + "\" cannot be deleted: " + reason);
    }

    public DeleteException(DeleteException e, String msg)
    {
        super(e.getMessage() + "\n" + msg);
        ExUtil.copy(this, e);
    }
}
