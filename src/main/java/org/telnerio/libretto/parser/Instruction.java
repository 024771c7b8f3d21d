/*
 * Plain data record for one step of a state machine: its state, condition, new values, next state
 * and a "thesame" flag.
 */
package org.telnerio.libretto.parser;

public class Instruction {

    public String state;

    public Object condition;

    public Sequence newvalues;

    public String newstate;

    public boolean thesame;

}
