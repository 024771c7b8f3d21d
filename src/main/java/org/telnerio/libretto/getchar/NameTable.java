package org.telnerio.libretto.getchar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Numbers names consecutively from 0, in the order they are put.
 */
public class NameTable
{

    private final ArrayList<String> names = new ArrayList<String>();
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();

    public NameTable()
    {
    }

    /**
     * A copy that later puts on either side do not reach.
     */
    public NameTable(NameTable src)
    {
        names.addAll(src.names);
        numbers.putAll(src.numbers);
    }

    /**
     * Returns the name's number, or -1 if it is unknown.
     */
    public int checkName(String name)
    {
        Integer n = numbers.get(name);
        return n == null ? -1 : n;
    }

    /**
     * Returns the name's number, giving it the next one if it is new.
     */
    public int putName(String name)
    {
        int n = checkName(name);
        if (n == -1)
        {
            n = names.size();
            names.add(name);
            numbers.put(name, n);
        }
        return n;
    }

    public String getName(int number)
    {
        return names.get(number);
    }

    public int howManyNames()
    {
        return names.size();
    }

}
