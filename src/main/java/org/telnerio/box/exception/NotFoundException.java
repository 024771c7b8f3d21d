/*
 * Unchecked lookup error: ("Class", "a#B") gives the message class "a#B" not found. The
 * three-argument form reports the type that was found instead of the one expected.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class NotFoundException extends RuntimeException
{
    public NotFoundException(String type, String fullName)
    {
        super(type.toLowerCase() + " \"" + fullName + "\" not found");
    }

    public NotFoundException(String expectedType, String foundType, String fullName)
    {
        super(expectedType.toLowerCase() + " expected, but " +
                    foundType.toLowerCase() + " \"" + fullName + "\" found");
    }

    public NotFoundException(NotFoundException e, String when)
    {
        super(e.getMessage() + "\n" + when);
        ExUtil.copy(this, e);
    }
}
