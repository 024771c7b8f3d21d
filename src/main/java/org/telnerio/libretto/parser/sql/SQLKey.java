package org.telnerio.libretto.parser.sql;

/**
 * The enumeration of all keywords
 */
enum SQLKey
{
    /**
     * Each constant has a lower-case spelling in the keyword table of SQLTokens.
     */
    CREATE,
    TABLE,
    INSERT,
    INTEGER,
    FLOAT,
    BLOB,
    LONGBLOB,
    DATETIME,
    SMALLINT,
    VARCHAR,
    VALUES,
    INTO,
    COMMIT
}
