/*
 * Tags a collection as holding objects, data values, or undefined content.
 */
package org.telnerio.libretto.collection;

public enum CollectionType
{
    UNDEF_COL,OBJECT_COL,DATA_COL
}
