/*
 * Record of a choice point plus a snapshot of the instruction-pointer stack, pushed onto the
 * predicate stack when built.
 */
package org.telnerio.libretto;

import java.util.ArrayDeque;
import java.util.Deque;

import org.telnerio.libretto.collection.OntCollection;

/**
 * org.telnerio.libretto.PredStackRecord.java
 */
public class PredStackRecord {

    //  the stack of instruction pointers
    private final Deque ipStack;
    
    private ChoicePoint cp;

    /**
     * Snapshots ips before pushing the first element of col onto it, so the saved copy excludes
     * that element.
     */
    public PredStackRecord(OntCollection col, int pt, Deque ips, Deque<PredStackRecord> stack){
    	cp = new PathStackRecord(col, pt);
        ipStack = new ArrayDeque(ips);
        stack.push(this);
        ips.push(next());
    }
    
    /**
     * Reuses an existing choice point, resetting its pointer; unlike the first constructor, ips is
     * not touched.
     */
    public PredStackRecord(ChoicePoint c, int pt, Deque ips, Deque<PredStackRecord> stack){
    	cp = c;
    	cp.setPointer(pt);
        ipStack = new ArrayDeque(ips);
        stack.push(this);
    }
    
    public Object next(){
    	return cp.next();
    }

    public boolean hasNext(){
    	return cp.hasNext();
    }
    
    public int getCounter(){
    	return cp.getCounter();
    }

    public int getPointer(){
    	return cp.getPointer();
    }
    
    public Deque getStack(){
        return ipStack;
    }

}
