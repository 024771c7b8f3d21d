package org.telnerio.libretto.parser;

import java.util.HashMap;

import org.telnerio.libretto.getchar.CharStream;

/**
 * Recursive descent parser of Libretto. It builds a tree of Tokens:
 * <ul>
 * <li>ONT_MODIFY_INSTR {@code ontology . "U"}: seq = [prefix token (name "" for '.'), STRING];</li>
 * <li>DECLARE_INSTR with value PREFIX ({@code prefix p 'U'}: name p, seq = [STRING]), VARKW
 * ({@code var x = e}: seq = [VAR_REF, e]) or FUNCTION ({@code def f(a) {..}}: seq = body,
 * data = {parameter count, frame size, local names});</li>
 * <li>REQUIRE_INSTR {@code require p "U"}: name p, seq = [STRING];</li>
 * <li>CLS_MODIFY_INSTR: seq = [class, CLASS_NAME superclasses..., TPROP_UPDATER properties...],
 * a property with seq = [name, min, max, range] (min and max may be null);</li>
 * <li>OBJ_MODIFY_INSTR {@code C &o { p := e }}: seq = [OBJ_NAME, class or null, ASSIGN_INSTR...],
 * an assignment with seq = [property, e];</li>
 * <li>RETURN, BREAK: seq = [e] or empty;</li>
 * <li>expressions: OPER (value = Operation ordinal), PATH_EXP (steps), PREDICATE [base, cond],
 * SORTER [base, key], FUN_CALL (name, args in seq), SET_EXP (items), VAR_REF (value = variable
 * number), QNAME, OBJ_NAME, ASTERISK, DOT, STRING, BASIC_TYPE, STRING_SEGMENT (parts of an
 * interpolated string), EMBEDDED_LANG (an XML element: name, seq = KEY_PROP attributes, then
 * STRING texts and expressions), IF_EXP {@code if (c) then a else b} [c, a, b], QUOTE
 * {@code `e} [e] (a name or *), SET_FIELD {@code e^n} (name n, seq [e]), GET_FIELD
 * {@code ^^n} (name n), CLOSURE {@code n*} [n].</li>
 * </ul>
 * Binary operators bind by Operation.getPriority(), smaller tighter. Names of variables are turned
 * into numbers here: globals through the VarTable, parameters and vars of a def into local
 * numbers 0, -1, -2, ... The i-th '?' reads the variable "_i" (by default; see
 * setQuestionVarPrefix).
 */
public class Parser {

    public VarTable vars;

    private Tokens tokens;
    private TokenQueue queue;
    private int questionVarNum = 0;
    private String questionVarPrefix = "_";
    /**
     * Local names of the def being parsed, or null outside a def.
     */
    private HashMap<String, Integer> locals = null;
    private int frameSize;

    public Parser(VarTable vars) {
        this.vars = vars;
    }

    public void reset(CharStream in) {
        tokens = new Tokens(in);
        queue = tokens.queue;
    }

    public void resetQuestionVarNum() {
        questionVarNum = 0;
    }

    /**
     * The i-th '?' reads the variable named prefix + i; LQuery binds "0".."9" (prefix "").
     */
    public void setQuestionVarPrefix(String prefix) {
        questionVarPrefix = prefix;
    }

    /**
     * Parses the whole input into a PROGRAM token with one child per statement.
     */
    public Token getProgram() {
        Token program = new Token(TokenType.PROGRAM, 0, null);
        statements(program.getSeq(), "");
        return program;
    }

    /**
     * Parses one statement into a QUERY_INSTR token, adds that to the sequence and returns it.
     */
    public Token getQuery(Sequence programSeq, Object unused) {
        Token t = peek();
        Token query = node(TokenType.QUERY_INSTR, t);
        query.getSeq().add(statement());
        programSeq.add(query);
        return query;
    }

    // ---- token access

    private Token peek() {
        return queue.peek();
    }

    private Token poll() {
        return queue.poll();
    }

    private static boolean isDelim(Token t, String s) {
        return t.type == TokenType.DELIM && s.equals(t.name);
    }

    private boolean pollIf(String s) {
        if (isDelim(peek(), s)) {
            poll();
            return true;
        }
        return false;
    }

    private Token expect(String s) {
        Token t = poll();
        if (!isDelim(t, s)) throw error(t, "'" + s + "' expected");
        return t;
    }

    private static boolean isKeyword(Token t, KeyWord k) {
        return t.type == TokenType.KEYWORD && t.value == k.ordinal();
    }

    private static Token node(TokenType type, Token at) {
        Token n = new Token(type, 0, null);
        n.line = at.line;
        n.col = at.col;
        return n;
    }

    private static String show(Token t) {
        if (t.type == TokenType.DELIM) return t.name.isEmpty() ? "end of input" : "'" + t.name + "'";
        if (t.type == TokenType.STRING || t.type == TokenType.BASIC_TYPE) return "'" + t.data + "'";
        if (t.type == TokenType.ASTERISK) return t.value == 1 ? "'*'" : "'**'";
        String s = t.prefix == null ? t.name : t.prefix + ":" + t.name;
        return t.type == TokenType.OBJ_NAME ? "'&" + s + "'" : "'" + s + "'";
    }

    private static RuntimeException error(Token t, String message) {
        return new RuntimeException(message + ", found " + show(t) + " (at " + t.position() + ")");
    }

    private Token name(boolean prefixAllowed) {
        Token t = poll();
        if (t.type != TokenType.QNAME || (!prefixAllowed && t.prefix != null)) throw error(t, "Name expected");
        return t;
    }

    private Token string() {
        Token t = poll();
        if (t.type != TokenType.STRING) throw error(t, "String expected");
        t.name = (String) t.data;
        return t;
    }

    // ---- statements

    /**
     * Statements separated by ';' up to the end token ("" is the end of input).
     */
    private void statements(Sequence seq, String end) {
        while (!isDelim(peek(), end)) {
            if (pollIf(";")) continue;
            seq.add(statement());
            Token t = peek();
            if (!isDelim(t, ";") && !isDelim(t, end)) throw error(t, "';' expected");
        }
    }

    private Token statement() {
        Token t = peek();
        if (t.type == TokenType.KEYWORD && !isKeyword(t, KeyWord.IF)) {
            poll();
            switch (KeyWord.values()[t.value]) {
            case ONTOLOGY: {
                Token st = node(TokenType.ONT_MODIFY_INSTR, t);
                Token p = poll();
                if (isDelim(p, ".")) {
                    p.name = "";
                } else if (p.type != TokenType.QNAME || p.prefix != null) {
                    throw error(p, "'.' or prefix expected");
                }
                st.getSeq().add(p);
                st.getSeq().add(string());
                return st;
            }
            case PREFIX:
            case REQUIRE: {
                Token st = node(isKeyword(t, KeyWord.PREFIX) ? TokenType.DECLARE_INSTR : TokenType.REQUIRE_INSTR, t);
                st.value = t.value;
                st.name = name(false).name;
                st.getSeq().add(string());
                return st;
            }
            case CLASS:
                return classDeclaration(t);
            case VARKW: {
                Token n = name(false);
                Token eq = poll();
                if (eq.type != TokenType.OPER || eq.value != Operation.EQ.ordinal()) throw error(eq, "'=' expected");
                Token value = expr();
                Token st = node(TokenType.DECLARE_INSTR, t);
                st.value = t.value;
                n.type = TokenType.VAR_REF;
                n.value = declareVar(n.name);
                st.getSeq().add(n);
                st.getSeq().add(value);
                return st;
            }
            case FUNCTION:
                return def(t);
            case RETURNKW:
            case BREAKKW: {
                Token st = node(isKeyword(t, KeyWord.RETURNKW) ? TokenType.RETURN : TokenType.BREAK, t);
                Token n = peek();
                if (!isDelim(n, ";") && !isDelim(n, "}") && !isDelim(n, "")) st.getSeq().add(expr());
                return st;
            }
            default:
                throw error(t, "Unexpected keyword");
            }
        }
        Token e = expr();
        Token n = peek();
        if (n.type == TokenType.OBJ_NAME && e.type == TokenType.QNAME) {
            return objectModifier(poll(), e);
        }
        if (e.type == TokenType.OBJ_NAME && isDelim(n, "{")) {
            return objectModifier(e, null);
        }
        return e;
    }

    /**
     * {@code class C [extends D, ...] [{ p[min,max] { range }, ... }]}
     */
    private Token classDeclaration(Token t) {
        Token st = node(TokenType.CLS_MODIFY_INSTR, t);
        st.getSeq().add(name(true));
        if (isKeyword(peek(), KeyWord.EXTENDS)) {
            poll();
            do {
                Token s = name(true);
                s.type = TokenType.CLASS_NAME;
                st.getSeq().add(s);
            } while (pollIf(","));
        }
        if (pollIf("{")) {
            if (!isDelim(peek(), "}")) {
                do {
                    Token p = name(true);
                    Token u = node(TokenType.TPROP_UPDATER, p);
                    Token min = null;
                    Token max = null;
                    if (pollIf("[")) {
                        if (peek().type == TokenType.BASIC_TYPE) min = poll();
                        expect(",");
                        if (peek().type == TokenType.BASIC_TYPE) max = poll();
                        expect("]");
                    }
                    expect("{");
                    Token range = name(true);
                    expect("}");
                    u.getSeq().add(p);
                    u.getSeq().add(min);
                    u.getSeq().add(max);
                    u.getSeq().add(range);
                    st.getSeq().add(u);
                } while (pollIf(","));
            }
            expect("}");
        }
        return st;
    }

    /**
     * {@code def f(a, b) { statements }}
     */
    private Token def(Token t) {
        if (locals != null) throw error(t, "Nested def");
        Token n = name(true);
        Token st = node(TokenType.DECLARE_INSTR, t);
        st.value = t.value;
        st.name = n.name;
        st.prefix = n.prefix;
        locals = new HashMap<String, Integer>();
        try {
            int params = 0;
            expect("(");
            if (!isDelim(peek(), ")")) {
                do {
                    locals.put(name(false).name, -params);
                    params++;
                } while (pollIf(","));
            }
            expect(")");
            frameSize = params;
            expect("{");
            statements(st.getSeq(), "}");
            expect("}");
            st.data = new Object[] { params, frameSize, locals };
        } finally {
            locals = null;
        }
        return st;
    }

    private int declareVar(String name) {
        if (locals == null) return vars.putVar(name);
        Integer n = locals.get(name);
        if (n == null) {
            n = -frameSize++;
            locals.put(name, n);
        }
        return n;
    }

    private Token objectModifier(Token object, Token cls) {
        Token st = node(TokenType.OBJ_MODIFY_INSTR, object);
        st.getSeq().add(object);
        st.getSeq().add(cls);
        expect("{");
        if (!isDelim(peek(), "}")) {
            do {
                Token p = name(true);
                Token a = node(TokenType.ASSIGN_INSTR, p);
                expect(":=");
                a.getSeq().add(p);
                a.getSeq().add(expr());
                st.getSeq().add(a);
            } while (pollIf(","));
        }
        expect("}");
        return st;
    }

    // ---- expressions

    private Token expr() {
        return expr(Integer.MAX_VALUE);
    }

    /**
     * An expression whose binary operators have at most the given priority.
     */
    private Token expr(int limit) {
        Token left;
        Token t = peek();
        if (t.type == TokenType.OPER && t.value == Operation.NOT.ordinal()) {
            poll();
            left = node(TokenType.OPER, t);
            left.value = t.value;
            left.getSeq().add(expr(Operation.NOT.getPriority()));
        } else {
            left = path();
        }
        while (true) {
            t = peek();
            if (t.type != TokenType.OPER || t.value == Operation.NOT.ordinal()) break;
            Operation op = Operation.values()[t.value];
            if (op.getPriority() > limit) break;
            poll();
            Token n = node(TokenType.OPER, t);
            n.value = t.value;
            n.getSeq().add(left);
            n.getSeq().add(expr(op.getPriority() - 1));
            left = n;
        }
        return left;
    }

    private Token path() {
        Token first = step();
        if (!isDelim(peek(), "/")) return first;
        Token p = node(TokenType.PATH_EXP, first);
        p.getSeq().add(first);
        while (pollIf("/")) p.getSeq().add(step());
        return p;
    }

    /**
     * A primary followed by predicates [c] and sort keys <<k>>.
     */
    private Token step() {
        Token base = primary();
        while (true) {
            Token t = peek();
            Token n;
            if (isDelim(t, "[")) {
                n = node(TokenType.PREDICATE, t);
            } else if (isDelim(t, "<<")) {
                n = node(TokenType.SORTER, t);
            } else if (isDelim(t, "^")) {
                poll();
                n = node(TokenType.SET_FIELD, t);
                n.name = name(false).name;
                n.getSeq().add(base);
                base = n;
                continue;
            } else {
                return base;
            }
            poll();
            n.getSeq().add(base);
            n.getSeq().add(expr());
            expect(n.type == TokenType.PREDICATE ? "]" : ">>");
            base = n;
        }
    }

    private Token primary() {
        Token t = poll();
        switch (t.type) {
        case BASIC_TYPE:
        case ASTERISK:
        case OBJ_NAME:
            return t;
        case KEYWORD:
            if (isKeyword(t, KeyWord.IF)) return ifExpression(t);
            break;
        case STRING:
            if (t.value == 1 && isDelim(peek(), "!")) {
                poll();
                return interpolate(t);
            }
            return t;
        case QNAME:
            if (pollIf("(")) {
                t.type = TokenType.FUN_CALL;
                if (!isDelim(peek(), ")")) {
                    do {
                        t.getSeq().add(expr());
                    } while (pollIf(","));
                }
                expect(")");
                return t;
            } else if (t.prefix == null) {
                int n = varNumber(t.name);
                if (n != Integer.MIN_VALUE) {
                    t.type = TokenType.VAR_REF;
                    t.value = n;
                }
            }
            if (peek().type == TokenType.ASTERISK && peek().value == 1) {
                poll();
                Token c = node(TokenType.CLOSURE, t);
                c.getSeq().add(t);
                return c;
            }
            return t;
        case DELIM:
            if (isDelim(t, "(")) {
                if (pollIf(")")) return node(TokenType.SET_EXP, t);
                Token e = expr();
                if (isDelim(peek(), ",")) {
                    Token set = node(TokenType.SET_EXP, t);
                    set.getSeq().add(e);
                    while (pollIf(",")) set.getSeq().add(expr());
                    e = set;
                }
                expect(")");
                return e;
            }
            if (isDelim(t, "?")) {
                String name = questionVarPrefix + questionVarNum++;
                int n = vars.checkVar(name);
                if (n == -1) throw error(t, "Parameter " + name.substring(questionVarPrefix.length()) + " is not bound");
                t.type = TokenType.VAR_REF;
                t.name = name;
                t.value = n;
                return t;
            }
            if (isDelim(t, ".")) {
                t.type = TokenType.DOT;
                return t;
            }
            if (isDelim(t, "<")) {
                return xml(t);
            }
            if (isDelim(t, "`")) {
                Token q = node(TokenType.QUOTE, t);
                Token e = poll();
                if (e.type != TokenType.QNAME && !(e.type == TokenType.ASTERISK && e.value == 1)) {
                    throw error(e, "Name or '*' expected after '`'");
                }
                q.getSeq().add(e);
                return q;
            }
            if (isDelim(t, "^^")) {
                Token f = node(TokenType.GET_FIELD, t);
                f.name = name(false).name;
                return f;
            }
            break;
        default:
            break;
        }
        throw error(t, "Unexpected token");
    }

    /**
     * {@code if (c) then a else b}
     */
    private Token ifExpression(Token t) {
        Token n = node(TokenType.IF_EXP, t);
        expect("(");
        n.getSeq().add(expr());
        expect(")");
        keyword(KeyWord.THEN);
        n.getSeq().add(expr());
        keyword(KeyWord.ELSE);
        n.getSeq().add(expr());
        return n;
    }

    private void keyword(KeyWord k) {
        Token t = poll();
        if (!isKeyword(t, k)) throw error(t, "'" + k.name().toLowerCase() + "' expected");
    }

    /**
     * The number of a local or global variable, or Integer.MIN_VALUE if the name is none.
     */
    private int varNumber(String name) {
        if (locals != null && locals.containsKey(name)) return locals.get(name);
        int n = vars.checkVar(name);
        return n > 0 ? n : Integer.MIN_VALUE;
    }

    /**
     * Splits "..{e}.." into STRING parts and the parsed expressions e.
     */
    private Token interpolate(Token t) {
        Token seg = node(TokenType.STRING_SEGMENT, t);
        String s = (String) t.data;
        int i = 0;
        while (i < s.length()) {
            int open = s.indexOf('{', i);
            int end = open == -1 ? s.length() : open;
            if (end > i) {
                Token part = node(TokenType.STRING, t);
                part.data = s.substring(i, end);
                seg.getSeq().add(part);
            }
            if (open == -1) break;
            int close = s.indexOf('}', open);
            if (close == -1) throw error(t, "'}' missing in string");
            Tokens saved = tokens;
            CharStream in = CharStream.createCharStream();
            in.rewindString(s.substring(open + 1, close));
            in.setPosition(t.line, t.col + open + 2);
            reset(in);
            try {
                seg.getSeq().add(expr());
                Token rest = poll();
                if (!isDelim(rest, "")) throw error(t, "Bad expression in string");
            } finally {
                tokens = saved;
                queue = saved.queue;
            }
            i = close + 1;
        }
        return seg;
    }

    /**
     * {@code <name a="v" ...> text {e} <child/> </name>}, read from the chars after '<'.
     */
    private Token xml(Token t) {
        CharStream in = tokens.in;
        Token el = node(TokenType.EMBEDDED_LANG, t);
        el.name = tokens.rawName();
        while (true) {
            in.eatSpacesChk();
            if (in.ch == '>') {
                in.next();
                break;
            }
            if (in.ch == '/') {
                in.next();
                tokens.rawExpect('>');
                return el;
            }
            Token a = node(TokenType.KEY_PROP, t);
            a.name = tokens.rawName();
            tokens.rawExpect('=');
            in.eatSpacesChk();
            if (!in.isQuote() && !in.isDoubleQuote()) throw in.error("Attribute value expected");
            a.data = in.getString();
            el.getSeq().add(a);
        }
        while (true) {
            String text = tokens.rawText();
            if (text.trim().length() > 0) {
                Token s = node(TokenType.STRING, t);
                s.data = text;
                el.getSeq().add(s);
            }
            if (in.ch == '{') {
                in.next();
                el.getSeq().add(expr());
                expect("}");
            } else {
                Token at = node(TokenType.DELIM, t);
                at.line = in.getLine();
                at.col = in.getCol();
                in.next();
                if (in.ch == '/') {
                    in.next();
                    String name = tokens.rawName();
                    if (!name.equals(el.name)) throw in.error("</" + el.name + "> expected");
                    tokens.rawExpect('>');
                    return el;
                }
                el.getSeq().add(xml(at));
            }
        }
    }

}
