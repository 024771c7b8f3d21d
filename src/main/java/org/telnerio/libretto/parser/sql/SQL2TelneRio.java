/*
 * Does the same translation as the path-expression translator, but builds objects in an ontology
 * of a connection instead of writing text. The constructor creates the ontology and resolves three
 * types from their XML Schema names. transCreate creates one class and one property per column.
 * transInsert creates one object per row, tags it with the class and adds each non-NULL value as a
 * string property. numgen keeps per-table counters across calls, so CREATE must come before INSERT
 * for each table.
 */
package org.telnerio.libretto.parser.sql;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.exchange.TypeMap;

class SQL2TelneRio
{
    /**
     * SQL column types mapped to XML Schema types, and through TypeMap to the box's own types;
     * several SQL types collapse to integer or string. A type missing from the map gives null here.
     */
    private final Map<SQLKey,Type>  dtypes = new EnumMap<SQLKey,Type>(SQLKey.class);
    /**
     * Maps a table name to its next object number, starting at 1. It also records which tables
     * transCreate has seen.
     */
    private final Map<String,Integer> numgen = new HashMap<String,Integer>();
    /**
     * Holds the ontology created in the constructor, which receives every class, property and
     * object built by this instance.
     */
    private final Ontology ont;

    public SQL2TelneRio(String ontoname, Connection con)
    {
        ont = con.createOntology(ontoname);

        // TypeMap.type maps each XML Schema type name to the full name the connection resolves;
        // the three results back all seven column types below.
        Type dfloat = con.getTypeByFullName(TypeMap.type("http://www.w3.org/2001/XMLSchema#float"));
        Type dinteger = con.getTypeByFullName(TypeMap.type("http://www.w3.org/2001/XMLSchema#integer"));
        Type dstring = con.getTypeByFullName(TypeMap.type("http://www.w3.org/2001/XMLSchema#string"));

        dtypes.put(SQLKey.FLOAT,    dfloat);
        dtypes.put(SQLKey.INTEGER,  dinteger);
        dtypes.put(SQLKey.SMALLINT, dinteger);
        dtypes.put(SQLKey.VARCHAR,  dstring);
        dtypes.put(SQLKey.LONGBLOB, dstring);
        dtypes.put(SQLKey.DATETIME, dstring);
        dtypes.put(SQLKey.BLOB,     dstring);
    }

    //-------------------------------------------------------------------------
    /**
     * Translates a SQL expression
     * @param expression the SQL expression
     */
    void trans(final SQLToken expression)
    {
        // COMMIT and any other statement type are ignored here.
        if (expression.type == SQLType.CREATE)
            transCreate(expression);
        else
        if (expression.type == SQLType.INSERT)
            transInsert(expression);
    }

    //-------------------------------------------------------------------------
    /**
     * Translates the create expression
     * @param create the create substree
     */
    void transCreate(final SQLToken create)
    {
        String classname = create.name;

        // The class is created before the duplicate check below, so a repeated table name calls
        // createOntClass a second time before the exception is thrown.
        OntClass ontclass = ont.createOntClass(classname);

        if (numgen.containsKey(classname))
            throw new RuntimeException("double definition of table " +
                                        classname);
        else
            numgen.put(classname, 1);

        ArrayList<SQLToken> columns =
            (ArrayList<SQLToken>)create.sub;

        // The column list alternates name and datatype tokens, so the loop reads pairs at i and i
        // + 1.
        for (int i = 0; i < columns.size(); i += 2)
        {
            SQLToken column = columns.get(i);
            SQLToken dataType = columns.get(i + 1);

            String propname = genPropName(classname, column.name);
            // The property name has the same table prefix that transInsert rebuilds with
            // genPropName to find it again.
            ont.createTProperty(propname,
                                ontclass,
                                dtypes.get(dataType.key),
                                Integer.valueOf(1),
                                Integer.valueOf(1));
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Translates the insert expression
     * @param insert the insert subtree
     */
    void transInsert(final SQLToken insert)
    {
        String classname = insert.name;
        if (!numgen.containsKey(classname))
            throw new RuntimeException("Class not defined: '" +
                                        classname + '\'');

        // This is the class transCreate made for the table; every object of this insert is added
        // to it.
        OntClass ontclass = ont.getOntClass(classname);


        // Unlike the text form, there is no leading '&'; the first row of person becomes
        // person_obj_1.
        String objectname = classname + '_' + "obj_";

        ArrayList<SQLToken> columns =
            (ArrayList<SQLToken>)insert.obj;
        ArrayList<SQLToken> records =
            (ArrayList<SQLToken>)insert.sub;

        for (Object element : records)
        {
            SQLToken record = (SQLToken)element;
            ArrayList<SQLToken> values = (ArrayList<SQLToken>)record.obj;

            // The number is read, used and then incremented, so object names keep counting up
            // across separate INSERTs into the same table.
            int objnum = numgen.get(classname);
            OntObject obj = ont.createOntObject(objectname + objnum);
            obj.addOntClass(ontclass);
            numgen.put(classname, objnum + 1);

            // The loop runs over the declared columns and indexes the row values in the same
            // order, skipping NULL values.
            for (int i = 0; i < columns.size(); i++)
            {
                SQLToken value = values.get(i); 
                if (value.type != SQLType.NULL)
                {
                    String prop = genPropName(classname, columns.get(i).name);
                    // The lookup relies on transCreate having created a property for this column
                    // name.
                    TProperty tp = ont.getTProperty(prop);
                    // Every value is stored as a string whatever the column type. Integers go
                    // through String.valueOf, blobs keep their 0x hex text and floats use the
                    // Double's text.
                    if (value.type == SQLType.STRING)
                        obj.addTPropertyString(tp, (String)value.obj);
                    else 
                    if (value.type == SQLType.INTEGER)
                        obj.addTPropertyString(tp,
                                               String.valueOf(value.value));
                    else 
                    if (value.type == SQLType.LONGBLOB
                        || value.type == SQLType.BLOB)
                        obj.addTPropertyString(tp, value.name);
                    else 
                    if (value.type == SQLType.FLOAT)
                        obj.addTPropertyString(tp, String.valueOf(value.obj));
                }
            }

        }

    }

    /**
     * For example, person and age give person_age, which keeps equal column names in different
     * tables apart.
     */
    private static String genPropName(String classname, String column)
    {
        return classname + '_' + column;
    }

    private static void dbg(String message)
    {
        System.out.println(message);
    }
}
