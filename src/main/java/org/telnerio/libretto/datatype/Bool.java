/*
 * Two shared Bool instances whose DValue string is "true" or "false".
 */
package org.telnerio.libretto.datatype;

public class Bool extends DValue
{
    //singletons!
    public static final Bool TRUE;
    static
    {
        TRUE=new Bool();TRUE.setValue("true");
    }
    public static final Bool FALSE;
    static
    {
        FALSE=new Bool();FALSE.setValue("false");
    }
}
