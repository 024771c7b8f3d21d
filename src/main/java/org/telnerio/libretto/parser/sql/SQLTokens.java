/*
 * Splits the text of a CharStream into SQLToken values, one per getNext call, by looking at the
 * current character in.ch. Words become keyword, NULL or name tokens, lowercased. Backquoted words
 * always become names. Quoted text becomes STRING tokens, and numbers become INTEGER or FLOAT
 * tokens. 0x hex literals become LONGBLOB tokens, and the four punctuation marks get their own
 * types. Block comments are skipped by recursion, and the end of the stream yields EOF. The
 * keyword table is static and shared.
 */
package org.telnerio.libretto.parser.sql;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.libretto.getchar.CharStream;

class SQLTokens
{
    private CharStream in;

    private static final Map<String,SQLKey> keywords = new HashMap<String,SQLKey>();

    static
    {
        keywords.put("create",   SQLKey.CREATE);
        keywords.put("table",    SQLKey.TABLE);
        keywords.put("insert",   SQLKey.INSERT);
        keywords.put("integer",  SQLKey.INTEGER);
        keywords.put("float",    SQLKey.FLOAT);
        keywords.put("blob",     SQLKey.BLOB);
        keywords.put("longblob", SQLKey.LONGBLOB);
        keywords.put("datetime", SQLKey.DATETIME);
        keywords.put("smallint", SQLKey.SMALLINT);
        keywords.put("varchar",  SQLKey.VARCHAR);
        keywords.put("values",   SQLKey.VALUES);
        keywords.put("into",     SQLKey.INTO);
        keywords.put("commit",   SQLKey.COMMIT);
    }

    /**
     * Default c'tor 
     */
    public SQLTokens() { }

    /**
     * Sets input
     * @param input the reference to the stream
     */
    public void setInput(final CharStream input)
    {
        in = input;
    }
    
    /***
     * Gets the next token
     * @return the next token
     */
    SQLToken getNext()
    {
        // A backquote starts a quoted identifier, so it goes to getName with the letters.
        if (in.isFirstNameLetter() || in.ch == '`')
            return getName();
        else if (in.isQuote() || in.isDoubleQuote())
            return new SQLToken(SQLType.STRING, in.getString());
        else if (in.isDigit() || in.ch == '-') 
        {
            //check if it is a hexadecimal BLOB literal
            if (in.ch == '0')
            {
                // The leading 0 is consumed before the x test, so later branches already start
                // past it.
                in.nextChk();
                if (in.ch == 'x')
                {
                    in.nextChk();
                    StringBuilder sb = new StringBuilder();
                    sb.append("0x");
                    // Hex digits are compared in lowercase, so 0xAB and 0xab are both read and
                    // stored as 0xab.
                    char c = Character.toLowerCase(in.ch);
                    while (in.isDigit() || (c >= 'a' && c <= 'f'))
                    {
                        sb.append(c);
                        in.nextChk();
                        c = Character.toLowerCase(in.ch);
                    }
                    // A length of 2 means only the 0x prefix was read, with no digits after it.
                    if (sb.length() == 2)
                        throw new RuntimeException("Empty BLOB");
                    // Hex literals are always tagged LONGBLOB, whatever the column type they go
                    // into.
                    SQLToken blob = new SQLToken(SQLType.LONGBLOB);
                    blob.name = sb.toString();
                    in.eatSpacesChk();
                    return blob;
                }
                else if (!in.isDigit() && in.ch != '.') 
                {
                    // The zero is already consumed, so a lone 0 is returned directly. For 012,
                    // getNumber then reads 12, which is the same value, and for 0.5 it reads .5.
                    in.eatSpacesChk(); 
                    return new SQLToken(0);
                }
            }

            // getNumber yields an Integer, or a Long or Double.
            Object num = in.getNumber();
            // An Integer becomes an INTEGER token. A Long or Double becomes a FLOAT token through
            // doubleValue, so 3000000000 becomes FLOAT 3.0E9.
            if (num instanceof Integer)
                return new SQLToken(((Integer)num).intValue());
            else
                return new SQLToken(((Number)num).doubleValue());
        }
        else if (in.ch == ',')
        {
            in.nextValidChk();
            return new SQLToken(SQLType.COMMA);
        }
        else if (in.ch == ';')
        {
            in.nextValidChk();
            return new SQLToken(SQLType.SEMICOLON);
        }
        else if (in.ch == '(')
        {
            in.nextValidChk();
            return new SQLToken(SQLType.LPAR);
        }
        else if (in.ch ==')')
        {
            in.nextValidChk();
            return new SQLToken(SQLType.RPAR);
        }
        else if (in.ch == '/')
        {
            // A '/' is only accepted as the start of a block comment.
            in.nextChk();
            if (in.ch == '*')
            {
                while (true)
                {
                    in.nextChk();
                    while (in.ch == '*')
                    {
                        in.nextChk();
                        if (in.ch == '/')
                        {
                            in.nextValidChk();
                            // The comment produces no token, so the token after it is returned
                            // instead.
                            return getNext();
                        }
                    }
                }
            }
            // Reached when a '/' is not followed by '*'.
            throw new RuntimeException("Misplaced '/'");
        }
        else if (in.isEndOfStream())
            return new SQLToken(SQLType.EOF);
        else
            throw new RuntimeException("Invalid symbol '" + in.ch + '\'');
    }

    /***
     * Gets a name or a keyword
     * @return the keyword or name
     */
    SQLToken getName()
    {
        boolean backquote = false;
        if (in.ch == '`')
        {
            backquote = true;
            in.nextChk();
        }
        
        StringBuilder identChars = new StringBuilder();
        identChars.setLength(0);
        do
        {
            // The first character is taken unconditionally: getNext has already checked the start,
            // or the backquote was just skipped. Colons are allowed inside a name.
            identChars.append(in.ch);
            in.next();
        }
        while (in.isNextNameLetter() || in.isColon());
        // Lowercasing makes names and keywords case-insensitive, e.g. CREATE and Person become
        // create and person.
        String name = identChars.toString().toLowerCase();
        in.eatSpacesChk();
        // A backquoted word skips the null and keyword checks, so `table` becomes a NAME token.
        if (backquote)
            if (in.ch == '`')
            {
                in.nextValidChk();
                return new SQLToken(name);
            }
            else throw new RuntimeException("Something wrong with back quotes");
        else if (name.equals("null"))
           return new SQLToken(SQLType.NULL);
        else if (keywords.containsKey(name))
            return new SQLToken(keywords.get(name));
        else
            return new SQLToken(name);
    }
}
