/*
 * Holds variable values under integer numbers. Global variables get positive numbers from
 * globalTab, with values in globalValues; negative numbers address the value array on top of the
 * local environment stack, e.g. -2 reads localEnv.peek()[2]. pushEnv and popEnv keep the local
 * value arrays and their name maps in step, and reset clears both stacks but keeps every global.
 */
package org.telnerio.libretto.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.telnerio.libretto.collection.CollectionType;
import org.telnerio.libretto.collection.OntCC;

public class VarTable {

    /**
     * Last global number handed out; the first variable gets 1.
     */
    int globalVarCounter;

    Object[] localTop;

    private final HashMap<String, Integer> globalTab;

    private final ArrayList globalValues;

    private final Stack<Object[]> localEnv;

    /**
     * Reverse of globalTab: number back to name.
     */
    final HashMap<Integer, String> varNumTable;

    private final Stack<HashMap<String, Integer>> varnumsEnv;


    {
        globalTab = new HashMap<String, Integer>();
        globalValues =  new ArrayList();
        localEnv = new Stack<Object[]>();
        varNumTable = new HashMap<Integer, String>();
        varnumsEnv = new Stack<HashMap<String, Integer>>();
    }

    public VarTable() {
        globalVarCounter = 0;
        // elem 0 corresponds to unbound var (it doesn't belong to any field)
        globalValues.add(OntCC.newCol(CollectionType.UNDEF_COL));
    }

    public void reset() {
        varnumsEnv.clear();
        localEnv.clear();
    }

    public int checkVar(String var) {
        if (globalTab.containsKey(var)) {
            return globalTab.get(var);
        } else {
            return -1;
        }
    }

    /**
     * Does not check for an existing name: a second call for the same name gets a new number and
     * globalTab then points to it.
     */
    public int putNewVar(String var) {
        globalVarCounter++;
        globalTab.put(var, globalVarCounter);
        varNumTable.put(globalVarCounter, var);
        globalValues.add(null);
        return globalVarCounter;
    }

    /**
     * Returns the existing number, or registers the name, so repeated calls give one number.
     */
    public int putVar(String var) {
        int num = checkVar(var);
        if (num==-1) {
            num = putNewVar(var);
        }
        return num;
    }

    public void pushEnv(Object[] vars, HashMap<String, Integer> varnums) {
        localEnv.push(vars);
        varnumsEnv.push(varnums);
    }

    public int getEnvSize() {
        return localEnv.size();
    }

    public void popEnv() {
        if (localEnv.empty()) {
            throw new RuntimeException("The attempt to pop from"+
                " empty local environment");
        } else {
            localEnv.pop();
            varnumsEnv.pop();
        }
    }

    /**
     * Positive numbers write globals; zero and negatives write the top local array, so an empty
     * stack throws EmptyStackException.
     */
    public void putVarValue(int varnum, Object val) {
        if (varnum > 0) {
            globalValues.set(varnum, val);
        } else {
            localEnv.peek()[-varnum] = val;
        }
    }

    public void putVarValue(Token var, Object val) {
        // Tokens of other types are ignored.
        if (var.getType() == TokenType.VAR_REF || var.getType() == TokenType.SET_FIELD) {
            putVarValue(var.getValue(), val);
        }
    }

    public Object getVarValue(int varnum) {
        if (varnum > 0) {
            // A global number past the end of the list reads as null instead of throwing.
            if (varnum < globalValues.size()) {
                return globalValues.get(varnum);
            } else {
                return null;
            }
        } else {
            return localEnv.peek()[-varnum];
        }
    }

    public HashMap<String,Integer> getGlobalTab() {
        return globalTab;
    }

    public HashMap<String,Integer> getVarnums() {
        // Null when no environment has been pushed.
        if (varnumsEnv.isEmpty()) {
            return null;
        } else {
            return varnumsEnv.peek();
        }
    }

    static boolean isGlobalVar(int num) {
        return (num>0);
    }

    static boolean isLocalVar(int num) {
        return (num<0);
    }


}
