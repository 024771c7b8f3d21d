package org.telnerio.libretto.parser;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.libretto.getchar.CharStream;

/**
 * The lexer. Each token goes to the queue the parser reads:
 * <ul>
 * <li>QNAME: a name, with its prefix in {@code prefix} for {@code p:local};</li>
 * <li>OBJ_NAME: {@code &name}, {@code &p:name}, the fresh object {@code &_}, or all objects of
 * an ontology {@code &p:*} (name "*");</li>
 * <li>KEYWORD (value = KeyWord ordinal), OPER for {@code = + and or not} (value = Operation
 * ordinal);</li>
 * <li>STRING (value 1 for "...", 0 for '...'), BASIC_TYPE (a number in data), ASTERISK (value 1
 * for *, 2 for **);</li>
 * <li>DELIM for punctuation, with the symbol as name; the end of input has the name "".</li>
 * </ul>
 * Blanks are skipped before a token, so after a token ch is the char right behind it. The raw
 * methods read XML text straight from the chars.
 */
public class Tokens {

    private static final Map<String, KeyWord> KEYWORDS = new HashMap<String, KeyWord>();
    private static final Map<String, Operation> WORD_OPS = new HashMap<String, Operation>();

    static {
        KEYWORDS.put("ontology", KeyWord.ONTOLOGY);
        KEYWORDS.put("class", KeyWord.CLASS);
        KEYWORDS.put("extends", KeyWord.EXTENDS);
        KEYWORDS.put("prefix", KeyWord.PREFIX);
        KEYWORDS.put("require", KeyWord.REQUIRE);
        KEYWORDS.put("var", KeyWord.VARKW);
        KEYWORDS.put("def", KeyWord.FUNCTION);
        KEYWORDS.put("return", KeyWord.RETURNKW);
        KEYWORDS.put("break", KeyWord.BREAKKW);
        KEYWORDS.put("if", KeyWord.IF);
        KEYWORDS.put("then", KeyWord.THEN);
        KEYWORDS.put("else", KeyWord.ELSE);
        WORD_OPS.put("and", Operation.AND);
        WORD_OPS.put("or", Operation.OR);
        WORD_OPS.put("not", Operation.NOT);
    }

    /**
     * Two-char symbols first, so that "<<" is not read as two "<".
     */
    private static final String[] SYMBOLS = {
        ":=", "<<", ">>", "^^", "(", ")", "[", "]", "{", "}", ",", ";", "/", ".", "?", "!", "<", "=", "+", "^", "`"
    };

    final CharStream in;
    final TokenQueue queue = new TokenQueue(this);
    public final Display display = new Display();

    public Tokens(CharStream in) {
        this.in = in;
    }

    void nextToQueue() {
        queue.add(next());
    }

    private Token token(TokenType type, int value, Object data) {
        Token t = new Token(type, value, data);
        t.line = in.getLine();
        t.col = in.getCol();
        return t;
    }

    private Token next() {
        in.eatSpacesChk();
        if (in.isEndOfStream()) {
            Token t = token(TokenType.DELIM, 0, null);
            t.name = "";
            return t;
        }
        if (in.isFirstNameLetter()) {
            Token t = token(TokenType.QNAME, 0, null);
            readQName(t);
            if (t.prefix == null && KEYWORDS.containsKey(t.name)) {
                t.type = TokenType.KEYWORD;
                t.value = KEYWORDS.get(t.name).ordinal();
            } else if (t.prefix == null && WORD_OPS.containsKey(t.name)) {
                t.type = TokenType.OPER;
                t.value = WORD_OPS.get(t.name).ordinal();
            }
            return t;
        }
        if (in.ch == '&') {
            Token t = token(TokenType.OBJ_NAME, 0, null);
            in.next();
            if (!in.isFirstNameLetter()) throw in.error("Object name expected after '&'");
            readQName(t);
            return t;
        }
        if (in.ch == '*') {
            Token t = token(TokenType.ASTERISK, 1, null);
            in.next();
            if (in.ch == '*') {
                in.next();
                t.value = 2;
            }
            return t;
        }
        if (in.isQuote() || in.isDoubleQuote()) {
            Token t = token(TokenType.STRING, in.isDoubleQuote() ? 1 : 0, null);
            t.data = in.getString();
            return t;
        }
        if (in.isDigit()) {
            Token t = token(TokenType.BASIC_TYPE, 0, null);
            t.data = in.getNumber();
            return t;
        }
        char c = in.ch;
        Token t = token(TokenType.DELIM, 0, null);
        in.next();
        for (String s : SYMBOLS) {
            if (s.charAt(0) == c && (s.length() == 1 || s.charAt(1) == in.ch)) {
                if (s.length() == 2) in.next();
                if (s.equals("=") || s.equals("+")) {
                    t.type = TokenType.OPER;
                    t.value = (s.equals("=") ? Operation.EQ : Operation.PLUS).ordinal();
                }
                t.name = s;
                return t;
            }
        }
        throw new RuntimeException("Invalid symbol '" + c + "' (at " + t.position() + ")");
    }

    /**
     * Reads "local" or "prefix:local"; after a prefix the local part may be "*".
     */
    private void readQName(Token t) {
        String name = rawName();
        if (in.isColon()) {
            in.next();
            t.prefix = name;
            if (in.ch == '*') {
                in.next();
                t.name = "*";
                return;
            }
            if (!in.isFirstNameLetter()) throw in.error("Local name expected after '" + name + ":'");
            name = rawName();
        }
        t.name = name;
    }

    /**
     * Reads a name from the chars. A name holds letters, digits, '_' and '-'.
     */
    String rawName() {
        if (!in.isFirstNameLetter()) throw in.error("Name expected");
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(in.ch);
            in.next();
        } while (in.isNextNameLetter());
        return sb.toString();
    }

    /**
     * Reads XML text up to the next '<' or '{'.
     */
    String rawText() {
        StringBuilder sb = new StringBuilder();
        while (in.ch != '<' && in.ch != '{') {
            if (in.isEndOfStream()) throw in.error("Unterminated XML element");
            sb.append(in.ch);
            in.next();
        }
        return sb.toString();
    }

    /**
     * Consumes the given char, after blanks.
     */
    void rawExpect(char c) {
        in.eatSpacesChk();
        if (in.ch != c) throw in.error("'" + c + "' expected");
        in.next();
    }

    /**
     * Prints the tokens of the input, one a line, up to its end.
     */
    public class Display {
        public void tokenize() {
            while (true) {
                Token t = next();
                System.out.println(t.position() + " " + t);
                if (t.type == TokenType.DELIM && t.name.isEmpty()) break;
            }
        }
    }

}
