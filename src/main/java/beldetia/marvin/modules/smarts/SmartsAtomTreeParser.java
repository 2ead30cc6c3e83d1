/*
 * Parses by recursive descent over text that is read in full first. binary(';') calls operand,
 * which descends through binary(',') and binary('&') down to unary for "!", "$(...)" and
 * primitives. All levels share the cursor pos, which only moves forward.
 */
package beldetia.marvin.modules.smarts;

import beldetia.struc.PeriodicSystem;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses a SMARTS atom expression, with or without its brackets, into a tree of
 * {@link SimpleNode}s; it stops at the closing bracket. Operators by precedence:
 * "!" (NOT), "&" or nothing (AND), "," (OR), ";" (AND).
 */
public class SmartsAtomTreeParser {

    static final int AND = 1, OR = 2, NOT = 4, PRIMITIVE = 6, RECURSIVE = 8;

    private final Reader reader;
    private String text;
    private int pos;

    public SmartsAtomTreeParser(Reader reader) {
        this.reader = reader;
    }

    public SimpleNode parseSmartsAtomExpression() throws ParseException {
        StringBuilder sb = new StringBuilder();
        try {
            for (int c = reader.read(); c != -1; c = reader.read()) {
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        text = sb.toString();
        pos = 0;
        boolean bracketed = peek() == '[';
        if (bracketed) {
            pos++;
        }
        SimpleNode node = binary(';', AND);
        // the operators consume all but a closing bracket or the end
        if (bracketed && peek() != ']') {
            throw error("unclosed bracket");
        }
        return node;
    }

    // the operands joined by the operator, one operand alone
    private SimpleNode binary(char operator, int id) throws ParseException {
        // "C" yields the primitive itself; "C,N" yields an OR node with two children.
        SimpleNode node = new SimpleNode(id, null);
        do {
            node.jjtAddChild(operand(operator));
        } while (next(operator));
        return node.jjtGetNumChildren() == 1 ? node.jjtGetChild(0) : node;
    }

    // ";" joins ORs, "," joins high-precedence ANDs, "&" joins NOTs and primitives
    private SimpleNode operand(char operator) throws ParseException {
        return operator == ';' ? binary(',', OR) : operator == ',' ? binary('&', AND) : unary();
    }

    // consumes the operator where it stands next; "&" may also be left out
    private boolean next(char operator) {
        if (peek() == operator) {
            pos++;
            return true;
        }
        // Any next character other than ']', ',', ';' or the end starts another operand, so "CH2"
        // reads as C AND H2.
        return operator == '&' && peek() != ']' && peek() != ',' && peek() != ';' && peek() != 0;
    }

    private SimpleNode unary() throws ParseException {
        if (peek() == '!') {
            pos++;
            SimpleNode node = new SimpleNode(NOT, null);
            node.jjtAddChild(unary());
            return node;
        }
        if (text.startsWith("$(", pos)) {
            int start = pos + 2;
            int depth = 1;
            // Counts parentheses up to the matching ')'. The value leaves out "$(" and that ')',
            // so "$(C(C)O)" gives "C(C)O", and pos ends just past it.
            for (pos = start; depth > 0; pos++) {
                if (pos >= text.length()) {
                    throw error("unclosed $(");
                }
                depth += text.charAt(pos) == '(' ? 1 : text.charAt(pos) == ')' ? -1 : 0;
            }
            return new SimpleNode(RECURSIVE, text.substring(start, pos - 1));
        }
        int start = pos;
        char c = peek();
        // Symbol operators are taken as runs of one character, such as "@@" or "++". A digit is
        // taken alone here, and the trailing digits below join any primitive, so "#6" and "+2"
        // each make one primitive.
        if (c == '#' || c == '*' || c == '@' || c == '+' || c == '-' || Character.isDigit(c)) {
            pos++;
            while (peek() == c && !Character.isDigit(c)) {
                pos++;
            }
        } else if (Character.isUpperCase(c)) {
            pos++;
            // A lowercase letter joins the uppercase one only if the pair names an element, as in
            // "Cl".
            if (Character.isLowerCase(peek()) && PeriodicSystem.findAtomicNumber(text.substring(start, pos + 1)) > 0) {
                pos++;
            }
        } else if (Character.isLowerCase(c)) {
            // Only "se" and "as" are read as two-letter aromatic symbols.
            pos += text.startsWith("se", pos) || text.startsWith("as", pos) ? 2 : 1;
        } else {
            throw error("operand expected");
        }
        while (Character.isDigit(peek())) {
            pos++;
        }
        return new SimpleNode(PRIMITIVE, text.substring(start, pos));
    }

    private char peek() {
        // Returns 0 to mark the end of the text for next and the scanning loops.
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private ParseException error(String message) {
        return new ParseException(message + " at position " + (pos + 1) + " of " + text);
    }
}
