/*
 * Kinds of lexical token and of syntax-tree node built by the parser, from names, operators and
 * delimiters to instruction and expression nodes such as CLS_MODIFY_INSTR or PATH_EXP. The
 * interpreter branches on them; for example, in a class modifier a CLASS_NAME updater adds a
 * superclass, and a TPROP_UPDATER adds a datatype property, while convertTokens treats ASTERISK as
 * an ontology reference.
 */
package org.telnerio.libretto.parser;

public enum TokenType {
    KEYWORD,
    STRING,
    QNAME,
    PROP_NAME,
    OBJ_NAME,
    CLASS_NAME,
    ONTO_NAME,
    DATATYPE_NAME,
    VAR_REF,
    DOT,
    DDOT,
    SLASH,
    DSLASH,
    OPER,
    PROP_OPERATOR,
    EMPTY_CONTEXT,
    ASTERISK,
    FUNCTOR,
    FORALL_QUANT,
    QUESTION,
    DELIM, // ',' and ';'
    COMMENT,
    INVERSE_OPROP_NAME,
    INVERSE_TPROP_NAME,
    INVERSE_KEY,
    EDITED_PROP_NAME,
    SORTER,
    STRING_SEGMENT,
    OBJ_MODIFIER,
    AUTOMATA,
    GEN_RULE,
    YIELD,
    SWITCH,
    MODIF_SWITCH,
    BREAK,
    RETURN,
    ANONYM_FUN,
    EMBEDDED_LANG,
    INDX, // indexing &
    INDX_OPER,
    PROGRAM,
    QUERY_INSTR,
    DECLARE_INSTR,
    CLOSURE,
    ONT_MODIFY_INSTR,
    REQUIRE_INSTR,
    CLS_MODIFY_INSTR,
    OBJ_MODIFY_INSTR,

    ASSIGN_INSTR,


    PATH_EXP,
    TERM_EXP,
    SET_EXP,
    IF_EXP,
    FOR_EXP,
    OPROP_UPDATER,
    TPROP_UPDATER,
    PROPERTY_COMMAND,

    SET_FIELD,
    GET_FIELD,
    FUN_CALL,

    PREDICATE,
    MAP_OBJECT_CREATOR,
    MAP,
    KEY_PROP,

    QUOTE,
    QUOTED_EXP,
    ENTITY_TYPE,
    BASIC_TYPE,
    LIB_TYPE,

    ESCAPER,
    NAMESPACES,
}
