/*
 * Kinds of property value change: assign, insert before, insert after, delete.
 */
package org.telnerio.libretto.parser;

public enum Operator {
    ASSIGN,
    INSERT_BEFORE,
    INSERT_AFTER,
    DELETE_VALUE;
}
