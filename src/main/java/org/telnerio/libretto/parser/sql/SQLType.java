/*
 * Tags each SQLToken as a lexical token, a literal, a datatype or a parsed statement, and the
 * parser and translators branch on it.
 */
package org.telnerio.libretto.parser.sql;

/**
 * Definition of types of expressions
 */
enum SQLType
{
    KEYWORD,
    STRING,
    FLOAT,
    INTEGER,
    BLOB,
    LONGBLOB,
    SMALLINT,
    NAME,
    TABLE_NAME,
    PROP_NAME,
    DTYPE,
    COMMENT,
    COMMA,
    SEMICOLON,
    LPAR,
    RPAR,
    RECORD,
    CREATE,
    INSERT,
    COMMIT,
    NULL,
    EOF
}
