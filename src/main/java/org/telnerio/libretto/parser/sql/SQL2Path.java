/*
 * Turns parsed CREATE and INSERT token trees into path-expression text, returning one string per
 * statement. transCreate records the table name in numgen with counter 1 and emits a create block
 * that declares one property per column, typed through the static dtypes map. transInsert requires
 * that record, then emits one create block per row and names each object from the table's counter,
 * which it advances. So with one instance, a table's CREATE must be translated before its INSERTs,
 * and a second CREATE of the same table throws.
 */
package org.telnerio.libretto.parser.sql;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Same translation as SQL2TelneRio, but it emits path-expression text. Type names use the d:
 * prefix, which sql2path binds to XML Schema.
 */
class SQL2Path
{
    /**
     * Shared by all instances and filled once in the static block. Several SQL types collapse onto
     * d:integer or d:string. A key missing from the map gives null, which StringBuilder.append
     * writes as the text "null".
     */
    private static final Map<SQLKey,String>  dtypes = new EnumMap<SQLKey,String>(SQLKey.class);
    /**
     * Maps a table name to the number its next object gets, starting at 1. Being a key here is
     * also what marks a table as defined for transInsert.
     */
    private final Map<String,Integer> numgen = new HashMap<String,Integer>();


    public SQL2Path()
    {
    }

    static
    {
        dtypes.put(SQLKey.FLOAT,    "d:float");
        dtypes.put(SQLKey.INTEGER,  "d:integer");
        dtypes.put(SQLKey.SMALLINT, "d:integer");
        dtypes.put(SQLKey.VARCHAR,  "d:string");
        dtypes.put(SQLKey.LONGBLOB, "d:string");
        dtypes.put(SQLKey.DATETIME, "d:string");
        dtypes.put(SQLKey.BLOB,     "d:string");
    }

    //-------------------------------------------------------------------------
    /**
     * Translates a SQL expression
     * @param expression the SQL expression
     */
    String trans(final SQLToken expression)
    {
        // COMMIT and any other statement type give an empty string, so the caller's writer appends
        // nothing for them.
        if (expression.type == SQLType.CREATE)
            return transCreate(expression);
        else
        if (expression.type == SQLType.INSERT)
            return transInsert(expression);
        else
            return "";
    }

    //-------------------------------------------------------------------------
    /**
     * Translates the create expression into a path-expression
     * @param create the create subtree
     * @return the path-expression
     */
    String transCreate(final SQLToken create)
    {
        StringBuilder sb = new StringBuilder();
        String classname = create.name;


        // The table is registered before any text is built, so a duplicate CREATE throws before it
        // produces output.
        if (numgen.containsKey(classname))
            throw new RuntimeException("double definition of table " +
                                        classname);
        else
            numgen.put(classname, 1);


        // For table person with one INTEGER column age, the result is "create
        // @person\n{\n\tperson_age {d:integer}\n}\n\n".
        sb.append("create @");
        sb.append(classname);
        sb.append("\n{\n");

        ArrayList<SQLToken> columns =
            (ArrayList<SQLToken>)create.sub;

        // The list alternates a column-name token and its datatype token, so the loop steps by two
        // and reads the pair at i and i + 1. The parser adds both tokens of a pair in each round.
        for (int i = 0; i < columns.size(); i += 2)
        {
            // The first column gets no leading separator; each later one is preceded by a comma
            // and a newline.
            if (i == 0)
                sb.append("");
            else
                sb.append(",\n");
            
            SQLToken column = columns.get(i);
            SQLToken dataType = columns.get(i + 1);

            sb.append('\t');
            sb.append(genPropName(classname, column.name));
            sb.append(" {");
            // The datatype token keeps the keyword's key after the parser retags it as DTYPE, so
            // the lookup uses key rather than type.
            sb.append(dtypes.get(dataType.key));
            sb.append('}');
        }

        sb.append("\n}\n\n");

        return sb.toString();
    }

    //-------------------------------------------------------------------------
    /**
     * Translates the insert expression into path-expressions
     * @param insert the insert subtree
     * @return the path-expression
     */
    String transInsert(final SQLToken insert)
    {
        StringBuilder sb = new StringBuilder();
        String classname = insert.name;
    
        // An INSERT into a table with no earlier CREATE in this instance fails here before any
        // text is built.
        if (!numgen.containsKey(classname))
            throw new RuntimeException("Class not defined: '" +
                                        classname + '\'');

        // For table person, the first row becomes &person_obj_1.
        String objectname = '&' + classname + '_' + "obj_";

        ArrayList<SQLToken> columns =
            (ArrayList<SQLToken>)insert.obj;
        // The column names come from obj and the rows from sub. Each row token's obj holds its
        // values in the same order as the columns.
        ArrayList<SQLToken> records =
            (ArrayList<SQLToken>)insert.sub;

        for (Object element : records)
        {
            SQLToken record = (SQLToken)element;
            ArrayList<SQLToken> values = (ArrayList<SQLToken>)record.obj;

            sb.append("create ");
            // The counter lives across INSERT statements. Two inserts of two rows each into one
            // table give objects 1 and 2, then 3 and 4.
            int objnum = numgen.get(classname);
            sb.append(objectname).append(objnum);
            numgen.put(classname, objnum + 1);

            sb.append(" {\n\t@");
            sb.append(classname);
            sb.append(",\n");

            // NULL values are skipped entirely, so this flag places commas only between properties
            // that are actually written.
            boolean notfirst = false;
            // The loop runs over the declared columns and takes values by the same index. Extra
            // values in a row are ignored. A row with fewer values makes ArrayList.get throw
            // IndexOutOfBoundsException.
            for (int i = 0; i < columns.size(); i++)
            {
                SQLToken value = values.get(i); 
                if (value.type != SQLType.NULL)
                {
                    if (notfirst)
                        sb.append(',');
                    notfirst = true;
                    sb.append('\n');
                    String prop = columns.get(i).name;
                    sb.append('\t');
                    sb.append(genPropName(classname, prop));

                    sb.append(" := ");
                    // Strings are wrapped in double quotes as read. Integers are written bare. Hex
                    // blob literals keep their 0x text inside quotes. Floats use the Double's
                    // toString.
                    if (value.type == SQLType.STRING)
                        sb.append('"').append((String)value.obj).append('"');
                    else 
                    if (value.type == SQLType.INTEGER)
                        sb.append(value.value);
                    else 
                    if (value.type == SQLType.LONGBLOB
                        || value.type == SQLType.BLOB)
                        sb.append('"').append(value.name).append('"');
                    else 
                    if (value.type == SQLType.FLOAT)
                        sb.append(value.obj);
                }
            }

            sb.append("\n}\n\n");
        }
        return sb.toString();
    }

    /**
     * The table name is prefixed so that equal column names in different tables become distinct
     * properties, e.g. person and age give person_age.
     */
    private static String genPropName(String classname, String column)
    {
        return classname + '_' + column;
    }

    private static boolean isStringLike(final SQLKey key)
    {
        return key == SQLKey.LONGBLOB || key == SQLKey.VARCHAR;
    }

    private static boolean isIntegerLike(final SQLKey key)
    {
        return key == SQLKey.INTEGER || key == SQLKey.SMALLINT;
    }

    private static boolean isFloatLike(final SQLKey key)
    {
        return key == SQLKey.FLOAT;
    }


}
