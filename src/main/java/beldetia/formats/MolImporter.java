/*
 * Parses a token in one left-to-right pass. The pass tracks the previous atom, the pending bond
 * type, a stack of branch points and the open ring numbers, and bonds each new atom to the
 * previous one. Bracket text goes to bracketAtom, which in query mode uses SmartsAtomTreeParser
 * and elementNode to choose the element. Lowercase atoms are collected so that a bond with no
 * symbol between two of them becomes aromatic.
 */
package beldetia.formats;

import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads molecules, one SMILES a line (text after the first blank is a name), or one
 * SMARTS a line in query mode, where a bracket atom's text becomes its query string.
 */
public class MolImporter implements Closeable {

    private static final String BOND_SYMBOLS = "-=#:~/\\";
    /**
     * These match BOND_SYMBOLS by index: '-' 1, '=' 2, '#' 3, ':' 4, '~' 0, and both '/' and '\'
     * give 1, so bond direction is dropped.
     */
    private static final int[] BOND_TYPES = {1, 2, 3, 4, 0, 1, 1};
    /**
     * Padded with blanks so that a lookup of " x " matches whole symbols only.
     */
    private static final String AROMATIC_SYMBOLS = " b c n o p s se as ";
    /**
     * A ring number is one digit, or '%' and exactly two digits: "12" reads as rings 1 and 2, and
     * "%12" as ring 12.
     */
    private static final Pattern RING_NUMBER = Pattern.compile("\\d|%\\d\\d");

    private final BufferedReader reader;
    private boolean queryMode;

    public MolImporter(MolInputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public void setQueryMode(boolean queryMode) {
        this.queryMode = queryMode;
    }

    // the next molecule, null at the end
    public Molecule read() throws IOException {
        String line = reader.readLine();
        // An empty line gives an empty molecule, not null.
        return line == null ? null : parse(line.trim().split("\\s+")[0]);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    private Molecule parse(String s) throws IOException {
        Molecule m = new Molecule();
        Set<MolAtom> aromatic = new HashSet<MolAtom>();
        Deque<MolAtom> branches = new ArrayDeque<MolAtom>();
        Map<Integer, MolAtom> ringAtoms = new HashMap<Integer, MolAtom>();
        Map<Integer, Integer> ringBonds = new HashMap<Integer, Integer>();
        MolAtom prev = null;
        // A value of -1 means no bond symbol is pending; it is reset after each atom and each ring
        // number.
        int bond = -1;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '(' before any atom, a ')' with no open branch, or a digit before any atom falls
            // through to the atom case and is reported as an unknown character.
            if (c == '(' && prev != null) {
                branches.push(prev);
                i++;
            } else if (c == ')' && !branches.isEmpty()) {
                prev = branches.pop();
                i++;
            } else if (c == '.') {
                prev = null;
                i++;
            } else if (BOND_SYMBOLS.indexOf(c) >= 0) {
                bond = BOND_TYPES[BOND_SYMBOLS.indexOf(c)];
                i++;
            } else if ((Character.isDigit(c) || c == '%') && prev != null) {
                Matcher ringNumber = RING_NUMBER.matcher(s).region(i, s.length());
                if (!ringNumber.lookingAt()) {
                    throw error(s, i, "ring number expected");
                }
                int number = Integer.parseInt(ringNumber.group().replace("%", ""));
                // The first occurrence of a number opens the ring on the previous atom and keeps
                // its pending bond. The second closes it with the symbol written there, else the
                // one from the opening, else the implicit type. For example, "C1CCCC1" bonds the
                // fifth C back to the first.
                MolAtom other = ringAtoms.remove(number);
                if (other == null) {
                    ringAtoms.put(number, prev);
                    ringBonds.put(number, bond);
                } else {
                    int type = bond >= 0 ? bond : ringBonds.get(number);
                    m.add(new MolBond(other, prev, type >= 0 ? type : implicitBond(aromatic, other, prev)));
                }
                bond = -1;
                i = ringNumber.end();
            } else {
                MolAtom atom;
                if (c == '[') {
                    int close = i;
                    // Depth counting keeps nested brackets, as in "$([...])", inside the atom
                    // text. If no matching ']' is found, close ends at the string length.
                    int depth = 0;
                    do {
                        depth += s.charAt(close) == '[' ? 1 : s.charAt(close) == ']' ? -1 : 0;
                    } while (depth > 0 && ++close < s.length());
                    if (close == s.length()) {
                        throw error(s, i, "unclosed bracket atom");
                    }
                    atom = bracketAtom(s, i, s.substring(i + 1, close), aromatic);
                    i = close + 1;
                } else if (c == '*') {
                    atom = new MolAtom(130);
                    i++;
                } else {
                    // Only Cl and Br are read as two letters. Every other symbol is one character
                    // and must be in the organic subset, including its lowercase aromatic forms.
                    String symbol = s.startsWith("Cl", i) || s.startsWith("Br", i) ? s.substring(i, i + 2) : String.valueOf(c);
                    if (!" B C N O P S F Cl Br I b c n o p s ".contains(" " + symbol + " ")) {
                        throw error(s, i, "unknown element or character '" + symbol + "'");
                    }
                    atom = new MolAtom(element(symbol));
                    if (Character.isLowerCase(c)) {
                        aromatic.add(atom);
                    }
                    i += symbol.length();
                }
                m.add(atom);
                if (prev != null) {
                    m.add(new MolBond(prev, atom, bond >= 0 ? bond : implicitBond(aromatic, prev, atom)));
                }
                prev = atom;
                bond = -1;
            }
        }
        // Branches or ring numbers still open after the pass are errors; only one open ring number
        // is named.
        if (!branches.isEmpty()) {
            throw error(s, s.length(), "unclosed branch");
        }
        if (!ringAtoms.isEmpty()) {
            throw error(s, s.length(), "unclosed ring " + ringAtoms.keySet().iterator().next());
        }
        return m;
    }

    /**
     * An atom from the text between brackets: in query mode a query atom of the element
     * that the expression names at its top level, else of the any-atom kind 130;
     * otherwise the element after the isotope, the rest being passed over.
     */
    private MolAtom bracketAtom(String s, int pos, String content, Set<MolAtom> aromatic) throws IOException {
        String symbol;
        if (queryMode) {
            SimpleNode node;
            try {
                node = new SmartsAtomTreeParser(new StringReader(content)).parseSmartsAtomExpression();
            } catch (ParseException e) {
                // Parser errors are reported at the opening bracket.
                throw error(s, pos, e.getMessage());
            }
            SimpleNode elementNode = elementNode(node);
            symbol = elementNode == null ? null : elementNode.getValue();
        } else {
            // Leading isotope digits are stripped and a two-letter element is preferred. "13C"
            // gives "C"; "nH" gives "n", since element("nH") is 0. "[]" ends with an empty symbol
            // and so an error.
            symbol = content.replaceFirst("^\\d*", "");
            symbol = symbol.startsWith("*") ? null
                    : symbol.length() > 1 && element(symbol.substring(0, 2)) > 0 ? symbol.substring(0, 2)
                    : symbol.substring(0, Math.min(1, symbol.length()));
            if (symbol != null && element(symbol) == 0) {
                throw error(s, pos, "unknown element in [" + content + "]");
            }
        }
        MolAtom atom = new MolAtom(symbol == null ? 130 : element(symbol));
        if (queryMode) {
            // The query string is the bracket text without its brackets.
            atom.setQueryString(content);
        }
        if (symbol != null && Character.isLowerCase(symbol.charAt(0))) {
            aromatic.add(atom);
        }
        return atom;
    }

    // the primitive that names the element at the top level of a SMARTS atom expression
    private static SimpleNode elementNode(SimpleNode node) {
        // A primitive counts only if element gives it an atomic number, such as "C", "c" or "#7".
        // The loop runs for AND nodes only, so OR, NOT and recursive nodes give null and "[C,N]"
        // becomes kind 130. Within an AND, children (nested ANDs included) are searched in order,
        // and a child whose text is exactly "H" is passed over.
        if (node.getId() == 6) {
            return element(node.getValue()) > 0 ? node : null;
        }
        for (int i = 0; node.getId() == 1 && i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = node.jjtGetChild(i);
            SimpleNode e = "H".equals(child.getValue()) ? null : elementNode(child);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    // the atomic number that an element symbol (lowercase if aromatic) or "#n" names, else 0
    private static int element(String symbol) {
        // "#17" gives 17 as written, with no range check. Aromatic symbols are capitalised first
        // ("se" becomes "Se"), and any other symbol starting in lowercase gives 0.
        if (symbol.matches("#\\d{1,3}")) {
            return Integer.parseInt(symbol.substring(1));
        }
        if (AROMATIC_SYMBOLS.contains(" " + symbol + " ")) {
            symbol = Character.toUpperCase(symbol.charAt(0)) + symbol.substring(1);
        }
        return symbol.isEmpty() || !Character.isUpperCase(symbol.charAt(0)) ? 0 : PeriodicSystem.findAtomicNumber(symbol);
    }

    /**
     * For example, "cc" gives 4 and "cC" gives 1.
     */
    private static int implicitBond(Set<MolAtom> aromatic, MolAtom a1, MolAtom a2) {
        return aromatic.contains(a1) && aromatic.contains(a2) ? 4 : 1;
    }

    private static IOException error(String s, int pos, String message) {
        // Positions in messages count from 1.
        return new IOException("Cannot read \"" + s + "\" at position " + (pos + 1) + ": " + message);
    }
}
