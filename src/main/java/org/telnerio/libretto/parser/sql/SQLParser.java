package org.telnerio.libretto.parser.sql;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.Connection;
import org.telnerio.libretto.getchar.CharStream;

/**
 * Recursive-descent parser for CREATE TABLE, INSERT INTO ... VALUES and COMMIT. current always
 * holds the next token not yet consumed, and each statement is translated as soon as it has been
 * parsed.
 */
public class SQLParser
{
    private final SQLTokens tokens = new SQLTokens();
    private SQLToken current;
    private final SQL2Path trans;

    /**
     * C'tor
     * @param in  the reference to character stream
     */
    public SQLParser(final CharStream in)
    {
        tokens.setInput(in);
        // Reads the first token; setInput must come before this call.
        current = next();
        // One translator is kept for the parser's lifetime, so table definitions and object
        // numbers persist across reset.
        trans = new SQL2Path();
    }

    /**
     * Prepares the the parser for the input stream
     * @param in the reference to character stream
     */
    public void reset(CharStream in)
    {
        // The translator is kept, so tables defined in earlier input stay known.
        tokens.setInput(in);
        current = next();
    }

    /**
     * Translates input into path-expressions
     * @param writer the path print
     */
    public void sql2path(final Writer writer, String ontology)
    {
        try
        {
            // Header lines: create the ontology and bind the prefix d, which the type names
            // produced by SQL2Path rely on.
            writer.append("create : {\"").append(ontology).append("\"}\n");
            writer.append("::d {\"http://www.w3.org/2001/XMLSchema\"}\n\n");

            while (current.type != SQLType.EOF)
            {
                SQLToken exp = getExpression();
                writer.append(trans.trans(exp));
            }
        }
        catch (IOException e)
        {
            // Writer failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Translates input into an ontology of the given connection
     */
    public void sql2ontobox(final String ontology, final Connection con)
    {
        // A new SQL2TelneRio for each call, so tables are known only within this input.
        SQL2TelneRio sob = new SQL2TelneRio(ontology, con);    
        
        while (current.type != SQLType.EOF)
        {
            SQLToken exp = getExpression();
            sob.trans(exp);
        }
     }

    /***
     * Gets an expression or throws an exception
     * @return the expression
     */
    SQLToken getExpression()
    {
        // The first keyword decides the statement; anything else aborts the whole translation.
        if (isKW(SQLKey.CREATE))
            return getCreate();
        else
        if (isKW(SQLKey.INSERT))
            return getInsert();
        else
        if (isKW(SQLKey.COMMIT))
            return getCommit();
        else
            throw new RuntimeException("Unknown expression " +
                                        current.name);
    }

    /**
     * Gets a token for the 'create' expression
     * @return the token
     */
    SQLToken getCreate()
    {
        SQLToken create = new SQLToken(SQLType.CREATE);
        ArrayList<SQLToken> columns = new ArrayList<SQLToken>();

        getKW(SQLKey.CREATE);
        getKW(SQLKey.TABLE);
        create.name = getID().name;
        getLPAR();
        // At least one column is required. A comma between columns is skipped if present but not
        // demanded.
        do
        {
            columns.add(getID());
            SQLToken datatype = getDatatype();
            // Only VARCHAR takes a size in parentheses; it is kept in the datatype token's value.
            if (datatype.isKW(SQLKey.VARCHAR))
            {
                getLPAR();
                datatype.value = getInteger().value;
                getRPAR();
            }
            // Columns and datatypes alternate in this list, which is the pairing that both
            // translators and toString read.
            columns.add(datatype);

            if (isComma())
                next();
        }
        while (!isRPAR());

        getRPAR();
        getSemicolon();

        create.sub = columns;

        return create;

    }

    /**
     * gets a token for the 'insert' expression
     * @return the token
     */
    SQLToken getInsert()
    {
        SQLToken insert = new SQLToken(SQLType.INSERT);

        getKW(SQLKey.INSERT);
        getKW(SQLKey.INTO);
        insert.name = getID().name;
        // A column list is required; INSERT without one fails at '('.
        insert.obj = getColumnList();
        getKW(SQLKey.VALUES);

        insert.sub = new ArrayList();
        // Records are read until ';', so zero records are accepted, e.g. "insert into t (a)
        // values;".
        while (!isSemicolon())
        {
            insert.sub.add(getRecord());
            if (isComma())
                next();
        }

        getSemicolon();

        return insert;
    }

    /**
     * gets a token for the 'commit' command
     * @return the token
     */
    SQLToken getCommit()
    {
        getKW(SQLKey.COMMIT);
        getSemicolon();
        return new SQLToken(SQLType.COMMIT);
    }

    /**
     * gets a column list
     * @return the list
     */
    List getColumnList()
    {
        ArrayList<SQLToken> columns = new ArrayList<SQLToken>();
        getLPAR();
        // An empty list "()" is accepted.
        while (!isRPAR())
        {
            columns.add(getID());
            if (isComma())
                next();
        }
        getRPAR();
        return columns;
    }

    /**
     * Get a record of values of insert expressions
     * @return the record token
     */
    SQLToken getRecord()
    {
        ArrayList<SQLToken> values = new ArrayList<SQLToken>();
        if (current.type != SQLType.LPAR)
            throw new RuntimeException("'(' not found in a record");

        next();
        // At least one value is read, so "()" fails because ')' is not a value.
        do
        {
            values.add(getValue());
            if (isComma())
                next();
        }
        while (!isRPAR());
        getRPAR();

        return new SQLToken(SQLType.RECORD, values);
    }

    /**
     * Gets a value in the row
     * @return the value
     */
    SQLToken getValue()
    {
        if (!isValue())
            throw new RuntimeException("Invalid value");
        
        // The value token itself is returned; its type tells the translators how to print it.
        SQLToken cur = current;
        next();
        return cur;
    }
    
    /***
     * Checks if the current position is the keyword
     * @param kw the keyword
     * @return the keyword token
     */
    SQLToken getKW(SQLKey kw)
    {
        if (!isKW(kw))
            throw new RuntimeException("Keyword '" + kw.toString() + "' missed");
        SQLToken cur = current;
        next();
        return cur;
    }

    /**
     * Checks if the current position corresponds to fhr '(' - symbol
     * @return the '('
     */
    SQLToken getLPAR()
    {
        if (current.type != SQLType.LPAR)
            throw new RuntimeException("'(' not found");
        SQLToken cur =  current;
        next();
        return cur;
    }

    /**
     * Checks if the current position corresponds to fhr ')' - symbol
     * @return the ')'
     */
    SQLToken getRPAR()
    {
        if (current.type != SQLType.RPAR)
            throw new RuntimeException("')' not found");
        SQLToken cur =  current;
        next();
        return cur;
    }

    /**
     * Checks if the current position corresponds to fhr ',' - symbol
     * @return the ','
     */
    SQLToken getComma()
    {
        if (current.type != SQLType.COMMA)
            throw new RuntimeException("',' not found");
        
        SQLToken cur =  current;
        next();
        return cur;
    }

    /**
     * Checks if the current position corresponds to the ';' - symbol
     * @return the ';'
     */
    SQLToken getSemicolon()
    {
        if (current.type != SQLType.SEMICOLON)
            throw new RuntimeException("';' not found");
        SQLToken cur =  current;
        next();
        return cur;
    }

    /**
     * Checks for the datatype
     * @return a datatype node
     */
    SQLToken getDatatype()
    {
        if (isKW(SQLKey.INTEGER) ||
            isKW(SQLKey.FLOAT) ||
            isKW(SQLKey.VARCHAR) ||
            isKW(SQLKey.SMALLINT) ||
            isKW(SQLKey.DATETIME) ||
            isKW(SQLKey.BLOB) ||
            isKW(SQLKey.LONGBLOB))
        {
            // The keyword token is retyped as DTYPE, so toString prints it as a datatype; key
            // still tells which one it is.
            current.type = SQLType.DTYPE;
            SQLToken cur =  current;
            next();
            return cur;
        }

        throw new RuntimeException("Expected datatype, but found " + current.type);
        
    }

    /**
     * Checks for the identifier
     * @return the identifier
     */
    SQLToken getID()
    {
        if (current.type == SQLType.NAME)
        {
            SQLToken cur = current;
            next();
            return cur;
        }
        else
            throw new RuntimeException("Expected identifier, but found " +
                                        current.type);
    }

    /**
     * Gets an integer number (for obtaining explicitly the size of the varchar
     * datatype
     * @return the integer number
     */
    SQLToken getInteger()
    {
        if (current.type != SQLType.INTEGER)
            throw new RuntimeException("Integer not found");
        SQLToken cur =  current;
        next();
        return cur;
    }

    /**
     * Gets a next token from the input
     * @return the token
     */
    SQLToken next()
    {
        current = tokens.getNext();
        return current;
    }

    //-------------------------------------------------------------------------
    //                       PREDICATES
    //-------------------------------------------------------------------------
    boolean isKW(SQLKey kw)
    {
        // Needs both the KEYWORD type and the matching key.
        return current.type == SQLType.KEYWORD && current.key == kw;
    }

    boolean isRPAR()
    {
        return current.type == SQLType.RPAR;
    }

    boolean isComma()
    {
        return current.type == SQLType.COMMA;
    }

    boolean isSemicolon()
    {
        return current.type == SQLType.SEMICOLON;
    }

    boolean isValue()
    {
        return current.type == SQLType.INTEGER ||
                current.type == SQLType.FLOAT ||
                current.type == SQLType.STRING ||
                current.type == SQLType.INTEGER ||
                current.type == SQLType.LONGBLOB ||
                current.type == SQLType.BLOB ||
                current.type == SQLType.SMALLINT ||
                current.type == SQLType.NULL;
    }
}
