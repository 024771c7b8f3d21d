/*
 * One node class serves both as lexer token and as parsed statement tree, and type decides which
 * fields are meaningful. Keyword tokens use key, names use name, integers use value, and floats
 * and strings use obj. A CREATE uses name and sub, where sub alternates column and datatype
 * tokens. An INSERT uses name, obj for the column list, and sub for RECORD tokens whose obj is the
 * row's value list. toString renders a node back into SQL-like text, recursing through these
 * structures.
 */
package org.telnerio.libretto.parser.sql;

import java.util.ArrayList;
import java.util.List;

class SQLToken
{
    SQLType type;   //type of expression
    SQLKey key;     //keyword type
    /**
     * Also holds a LONGBLOB literal's 0x hex text.
     */
    String  name;   //string
    /**
     * For a VARCHAR datatype token, this holds the declared size.
     */
    int     value;  //integer value
    /**
     * Holds a Double for FLOAT, the text for STRING, the column list for INSERT and the value list
     * for RECORD.
     */
    Object  obj;    //float value or column list
    /**
     * For CREATE this is the alternating column and datatype list; for INSERT it is the list of
     * RECORD tokens.
     */
    List    sub;    //subtree

    //--------------------------------------------------------------------------
    //                              Constructors
    //--------------------------------------------------------------------------
    /**
     * C'tor
     * @param tp the type
     */
    public SQLToken(final SQLType tp)
    {
        type = tp;
    }

    /***
     * C'tor
     * @param keyword the keyword
     */
    public SQLToken(final SQLKey keyword)
    {
        type = SQLType.KEYWORD;
        key = keyword;
    }

    /**
     * C'tor
     * @param nm the name string
     */
    public SQLToken(final String nm)
    {
        type = SQLType.NAME;
        name = nm;
    }

    /**
     * C'tor
     * @param val the value
     */
    public SQLToken(final int val)
    {
        type = SQLType.INTEGER;
        value = val;
    }

    /**
     * C'tor
     * @param fl the float value
     */
    public SQLToken(final Double fl)
    {
        // The float is kept boxed in obj, and value stays 0.
        type = SQLType.FLOAT;
        obj = fl;
    }

    /**
     * C'tor
     * @param type the type
     * @param o    the object
     */
    public SQLToken(final SQLType type, final Object o)
    {
        // Used for STRING tokens, where o is the text, and for RECORD tokens, where o is the list
        // of values.
        this.type = type;
        this.obj = o;
    }

    //---------------------------------------------------------------------
    //                               P-R-E-D-I-C-A-T-E-S
    //---------------------------------------------------------------------
    /**
     * Checks if the tokentype corresponds to the given keyword(type)
     * @param kw the keyword (type)
     * @return true or faslse
     */
    public boolean isKW(final SQLKey kw)
    {
        // Only key is compared, so a token retagged from KEYWORD to DTYPE still answers for its
        // keyword.
        return key == kw;
    }

    public boolean is(final SQLType tp)
    {
        return type == tp;
    }

    /**
     * Return the string represntation of the toke or the row.
     * @return  the string
     */
    public String toString()
    {

        StringBuilder sb;

        switch (type)
        {

            case STRING:
                // A string is returned without quotes.
                return (String) obj;
            case INTEGER:
                return String.valueOf(value);
            case FLOAT:
                return obj.toString();
            // The hex literal is kept in name, e.g. 0xff.
            case LONGBLOB:
                return name;

            case NAME:
                return "`" + name + "`";
            case NULL:
                return "null";
            case CREATE:
                sb = new StringBuilder();
                sb.append("create table ");
                ArrayList<SQLToken> columns = (ArrayList<SQLToken>)sub;
                sb.append('`').append(name).append('`');
                sb.append("(\n");
                // Columns come in name and datatype pairs. The i > 1 test puts a separator before
                // every pair except the first.
                for (int i = 0; i < columns.size(); i += 2)
                {
                    if (i > 1)
                        sb.append(",\n");
                    sb.append('\t');
                    sb.append(columns.get(i).toString());
                    sb.append(' ');
                    sb.append(columns.get(i + 1));
                }
                sb.append("\n);\n\n");
                return sb.toString();
            case INSERT:
                sb = new StringBuilder();
                sb.append("insert into ");
                sb.append('`').append(name).append('`');
                sb.append("\n\t");
                // The column list prints as, e.g., (`id`, `age`).
                sb.append(printlist((ArrayList<SQLToken>)obj));
                sb.append("\nvalues");

                for (Object element : sub)
                {
                    sb.append("\n\t");
                    // Each RECORD's obj is its value list, printed like the column list.
                    ArrayList<SQLToken> record = (ArrayList<SQLToken>)((SQLToken)element).obj;
                    sb.append(printlist(record));
                }
                sb.append("\n\n");
                return sb.toString();
            case DTYPE:
                // VARCHAR prints with its size, e.g. varchar(255). Every other datatype prints as
                // its lowercase keyword, e.g. integer.
                switch (key)
                {
                    case VARCHAR :
                        return "varchar(" + value + ')';
                    default :
                        return key.toString().toLowerCase();
                }
            case COMMIT:
                return "COMMIT;\n\n";
            default :
                // Types with no rendering, such as punctuation, print as ???.
                return "???";
        }

    }

    /**
     * Joins the tokens' own renderings with ", " inside parentheses; an empty list gives ().
     */
    private static String printlist(final ArrayList<SQLToken> list)
    {
        StringBuilder sb = new StringBuilder();
        boolean notfirst = false;
        sb.append('(');
        for (SQLToken t : list)
        {
            if (notfirst)
                sb.append(", ");
            sb.append(t.toString());
            notfirst = true;
        }
        sb.append(')');
        return sb.toString();
    }
}
