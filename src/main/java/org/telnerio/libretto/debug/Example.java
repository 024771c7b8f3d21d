/*
 * Scenarios that Debug.main can run; main selects one by assigning it to a local variable.
 */
package org.telnerio.libretto.debug;

public enum Example {
    SINGLE_QUERY,
    EXECUTE_PROG,
    EXECUTE_MANY,
    CHAR_READER_STREAM,
    QUERY_AND_QUESTIONS,
    SQL2PATH,
    ONTOLOGY_MAPPING,
    SQL2TELNERIO,
    PATH_FIELDS,
    BOX2LIBRETTO,
    APPLY_TO_OBJECT,
    GETONTOBOX
}
