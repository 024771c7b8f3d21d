/*
 * Unchecked error for a property value that does not fit the range. The message lists object,
 * property, range and value, one per line, and wrapping appends a context line and calls
 * ExUtil.copy.
 */
package org.telnerio.box.exception;

import com.teacode.exception.ExUtil;

public class RangeException extends RuntimeException
{
    public RangeException(String object, String propFN, String range, String value)
    {
        super("Incorrect property value\n" +
              "Object: " + object + '\n' +
              "Property: " + propFN + '\n' +
              "Range: " + range + '\n' +
              "Value: " + value);
    }

    public RangeException(RangeException e, String when)
    {
        super(e.getMessage() + "\n" + when);
        ExUtil.copy(this, e);
    }
}
