/*
 * Unchecked error whose message is "Illegal name: " plus the name. Wrapping appends a context line
 * and calls ExUtil.copy.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class IllegalNameException extends RuntimeException
{
    public IllegalNameException(String name)
    {
        super("Illegal name: " + name);
    }

    public IllegalNameException(IllegalNameException e, String when)
    {
        super(e.getMessage() + "\n" + when);
        ExUtil.copy(this, e);
    }
}
