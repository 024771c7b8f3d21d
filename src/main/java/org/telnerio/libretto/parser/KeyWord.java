/*
 * Language keywords; tokens store a constant's ordinal, which the interpreter decodes with
 * values(), so reordering constants changes what stored tokens mean.
 */
package org.telnerio.libretto.parser;

public enum KeyWord {
    CREATE,
    CREATE_OR_UPDATE,
    UPDATE,
    QUERY,
    FUNCTION,
    GENERATOR,
    IF,
    ELSE,
    FOR,
    ONTOLOGY,
    CLASS,
    PREFIX,
    REQUIRE,
    EXTENDS,
    YIELDKW,
    BREAKKW,
    RETURNKW,
    VARKW,
    THEN,
}
