package org.telnerio.libretto.parser;

/**
 * A token of the lexer and a node of the parsed tree. type says what it is, value holds a number
 * (a KeyWord or Operation ordinal, a variable number, a count), name and prefix a qualified
 * name, data a literal value, and seq the children. line and col give its place in the text.
 */
public class Token {

    public TokenType type;
    public int value;
    public String name;
    public String prefix;
    public Object data;
    public int line;
    public int col;
    private final Sequence seq = new Sequence();

    public Token(TokenType type, int value, Object data) {
        this.type = type;
        this.value = value;
        this.data = data;
    }

    public Sequence getSeq() {
        return seq;
    }

    public TokenType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * The place as "[line:col]", the form QContext.detectError looks for.
     */
    public String position() {
        return "[" + line + ":" + col + "]";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        if (prefix != null) sb.append(' ').append(prefix).append(':').append(name);
        else if (name != null) sb.append(' ').append(name);
        if (data != null) sb.append(" '").append(data).append('\'');
        if (!seq.isEmpty()) sb.append(' ').append(seq);
        return sb.toString();
    }

}
