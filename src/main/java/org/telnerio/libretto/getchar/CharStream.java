package org.telnerio.libretto.getchar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Character input of the lexers over a Stream. ch is the current, not yet consumed char; line
 * and col give its place. Both '\uFFFF' (end of the reader) and '\u0000' end the input. The
 * methods ending in Chk throw when they are asked to move past the end.
 */
public class CharStream
{

    public char ch;

    private final Stream stream = new Stream(new StringReader(""), false);
    private String file = "";
    private int line;
    private int col;
    private int nextLine;
    private int nextCol;

    public static CharStream createCharStream()
    {
        return new CharStream();
    }

    public void rewindString(String s)
    {
        rewind(new StringReader(s), "");
    }

    public void rewindFile(String path)
    {
        try
        {
            rewind(new InputStreamReader(new FileInputStream(path), "UTF-8"), path);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts reading the reader and leaves ch on its first non-blank char.
     */
    public void rewind(Reader reader, String fileName)
    {
        stream.setNewReader(reader, fileName);
        file = fileName;
        nextLine = 1;
        nextCol = 1;
        next();
        eatSpacesChk();
    }

    /**
     * Makes the current char count as being at the given place, for text cut out of a larger one.
     */
    public void setPosition(int line, int col)
    {
        this.line = nextLine = line;
        this.col = col;
        nextCol = col + 1;
    }

    public char next()
    {
        line = nextLine;
        col = nextCol;
        ch = stream.next();
        if (ch == '\n')
        {
            nextLine++;
            nextCol = 1;
        }
        else
        {
            nextCol++;
        }
        return ch;
    }

    public void nextChk()
    {
        if (isEndOfStream()) throw error("Unexpected end of input");
        next();
    }

    /**
     * Moves on and skips blanks.
     */
    public void nextValidChk()
    {
        nextChk();
        eatSpacesChk();
    }

    public void eatSpacesChk()
    {
        while (!isEndOfStream() && Character.isWhitespace(ch)) next();
    }

    public boolean isFirstNameLetter()
    {
        return Character.isLetter(ch) || ch == '_';
    }

    public boolean isNextNameLetter()
    {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-';
    }

    public boolean isColon()
    {
        return ch == ':';
    }

    public boolean isDigit()
    {
        return ch >= '0' && ch <= '9';
    }

    public boolean isQuote()
    {
        return ch == '\'';
    }

    public boolean isDoubleQuote()
    {
        return ch == '"';
    }

    public boolean isEndOfStream()
    {
        return ch == '\uFFFF' || ch == '\u0000';
    }

    /**
     * Reads a '...' or "..." literal. A backslash takes the next char as it is, except \n, \t
     * and \r. Leaves ch on the next non-blank char.
     */
    public String getString()
    {
        char quote = ch;
        StringBuilder sb = new StringBuilder();
        nextChk();
        while (ch != quote)
        {
            if (isEndOfStream()) throw error("Unterminated string");
            if (ch == '\\')
            {
                nextChk();
                if (isEndOfStream()) throw error("Unterminated string");
                sb.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch);
            }
            else
            {
                sb.append(ch);
            }
            next();
        }
        next();
        eatSpacesChk();
        return sb.toString();
    }

    /**
     * Reads an Integer (a Long if it does not fit) or, with a decimal point, a Double (whose
     * integer digits may be left out, as in .5). Leaves ch on the next non-blank char.
     */
    public Object getNumber()
    {
        StringBuilder sb = new StringBuilder();
        if (ch == '-')
        {
            sb.append(ch);
            next();
        }
        if (!isDigit() && ch != '.') throw error("Number expected");
        while (isDigit())
        {
            sb.append(ch);
            next();
        }
        boolean real = false;
        if (ch == '.')
        {
            real = true;
            sb.append(ch);
            next();
            if (!isDigit()) throw error("Digit expected after '.'");
            while (isDigit())
            {
                sb.append(ch);
                next();
            }
        }
        eatSpacesChk();
        String s = sb.toString();
        if (real) return Double.valueOf(s);
        long l = Long.parseLong(s);
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return Integer.valueOf((int) l);
        return Long.valueOf(l);
    }

    public int getLine()
    {
        return line;
    }

    public int getCol()
    {
        return col;
    }

    /**
     * The place of the current char, "[line:col]" (with the file name when there is one).
     */
    public String showPosition()
    {
        return new Position(file, line, col).showPosition();
    }

    /**
     * An exception whose message ends with the place of the current char.
     */
    public RuntimeException error(String message)
    {
        return new RuntimeException(message + " (at " + showPosition() + ")");
    }

}
