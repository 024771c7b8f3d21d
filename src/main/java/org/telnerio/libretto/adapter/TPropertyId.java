/*
 * Property id subtype beside OPropertyId, created only through its newId factory.
 */
package org.telnerio.libretto.adapter;

public class TPropertyId extends PropertyId
{

    private TPropertyId(int id) {
        super(id);
    }
    public static TPropertyId newId(int id)
    {
        return new TPropertyId(id);
    }
}
