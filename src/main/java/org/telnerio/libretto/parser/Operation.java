/*
 * Expression operators, each with a fixed priority number; for example PLUS and MINUS share 50,
 * comparisons and IN share 100, AND has 200 and OR 250.
 */
package org.telnerio.libretto.parser;

public enum Operation {

    PLUS(50),
    MINUS(50),
    MULT(30),
    DIV(25),
    MOD(25),
    EQ(100),
    NEQ(100),
    LT(100),
    GT(100),
    LEQ(100),
    GEQ(100),
    AND(200),
    OR(250),
    NOT(150),
    IN(100),
    FIELD(0),
    EVAL(20),
    INVERSE(0),
    UMINUS(20),
    PPLUS(50),
    ;

    private final int priority;

    private Operation(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

}
