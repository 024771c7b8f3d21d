/*
 * Holds a value as a string and defines one-character datatype codes, with lookup tables between
 * those codes, type name strings and Java classes. checkValue ties the tables to the store: it
 * asks the worker for the name of a type id and compares it with the name registered for the
 * value's runtime class.
 */
package org.telnerio.libretto.datatype;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.BoxWorker;

public class DValue
{
    /**
     * Raw value text; Bool sets it to "true" or "false".
     */
    String value;
    public static final char INT='i';
    public static final char STRING='s';
    public static final char DATE='d';
    public static final char DOUBLE='f';
    public static final char LONG='l';
    public static final char BOOL='b';
    public static final char CLASS='c';
    public static final char TPROP='t';
    public static final char OPROP='o';
    public static final char ONTO='n';
    public static final char TYPE='y';

    /**
     * ANY, STATIC and COL get no entry in typenames, so neither map can translate them.
     */
    public static final char ANY='|'; //no datatype at all!!!
    public static final char STATIC='-'; //calculate datatype via current data static datatype!
    public static final char COL='*'; //get no datatype: stand-in for *-collection.

    public void setValue(String val)
    {
        value=val;
    }
    public String getValue()
    {
        return value;
    }

    public static DValue newv(String val)
    {
        DValue dt=new DValue();
        dt.setValue(val);
        return dt;
    }
    /**
     * typenames gets one name per code from INT to TYPE. nametypes is built below as its exact
     * inverse, so every name in typenames must be distinct for the reverse lookup to stay
     * one-to-one.
     */
    public static final Map<Character,String> typenames=new HashMap();
    public static final Map<String,Character> nametypes=new HashMap();
    static
    {
        typenames.put('i',"http://telnerio.org/#int");
        typenames.put('s',"http://telnerio.org/#string");
        typenames.put('d',"http://telnerio.org/#date");
        typenames.put('f',"http://telnerio.org/#double");
        typenames.put('l',"http://telnerio.org/#long");
        typenames.put('b',"http://telnerio.org/#boolean");
        typenames.put('c',"http://telnerio.org/#class");
        typenames.put('t',"http://telnerio.org/#tproperty");
        typenames.put('o',"http://telnerio.org/#oproperty");
        typenames.put('n',"http://telnerio.org/#ontology");
        typenames.put('y',"http://telnerio.org/#type");
        for (char c : typenames.keySet())
        {
            nametypes.put(typenames.get(c), c);
        }
    }
    /**
     * Keys are exact runtime classes, so a subclass has no entry unless listed. ObjectId and
     * DebugObjectId are not listed, and looking them up gives null.
     */
    public static final Map<Class,String> jclasstype=new HashMap();
    static
    {
        // Class.forName throws checked exceptions, so any failure is turned into a
        // RuntimeException, which aborts initialization of DValue.
        try
        {
            jclasstype.put(Class.forName("java.lang.Integer"), "http://telnerio.org/#int");
            jclasstype.put(Class.forName("java.lang.String"), "http://telnerio.org/#string");
            jclasstype.put(Class.forName("java.util.Date"), "http://telnerio.org/#date");
            jclasstype.put(Class.forName("java.lang.Double"), "http://telnerio.org/#double");
            jclasstype.put(Class.forName("java.lang.Long"), "http://telnerio.org/#long");
            jclasstype.put(Class.forName("org.telnerio.libretto.datatype.Bool"), "http://telnerio.org/#boolean");
            jclasstype.put(Class.forName("org.telnerio.libretto.adapter.ClassId"), "http://telnerio.org/#class");
            jclasstype.put(Class.forName("org.telnerio.libretto.adapter.TPropertyId"), "http://telnerio.org/#tproperty");
            jclasstype.put(Class.forName("org.telnerio.libretto.adapter.OPropertyId"), "http://telnerio.org/#oproperty");
            jclasstype.put(Class.forName("org.telnerio.libretto.adapter.OntologyId"), "http://telnerio.org/#ontology");
            jclasstype.put(Class.forName("org.telnerio.libretto.adapter.TypeId"), "http://telnerio.org/#type");
        } catch (Exception e)
        {
            throw new RuntimeException("dvsjhdkj");
        }
    }
    /**
     * Returns true when the worker's name for type equals the name mapped from val's class. An
     * unmapped class yields null, so the result is false. For example, an Integer value matches
     * only a type whose name is the int entry. val must be non-null because its class is read.
     */
    public static boolean checkValue(BoxWorker w,Object val,int type)
    {
        return w.name(type).equals(jclasstype.get(val.getClass()));
    }
    public static DValue newv(String val,int type)
    {
        return null;
    }
    
}
