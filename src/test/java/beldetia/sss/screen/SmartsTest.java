/*
 * Tests how SMARTS queries feed substructure screening. Recursive SMARTS fingerprints are checked
 * against OR and AND combinations of plain molecule fingerprints. The tests also check which query
 * atoms may match hydrogen, how query-mode reading stores bracket atoms, and the tree the atom
 * expression parser builds.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.fp;
import static beldetia.sss.screen.Mols.read;
import static beldetia.sss.screen.Mols.within;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.sss.screen.fpgenerators.GeneratorUtil;
import beldetia.struc.Molecule;

import com.beldetia.util.BinaryDataUtil;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SmartsTest {

    /**
     * Reads the SMARTS with the query flag set before fingerprinting, unlike the plain fp calls
     * used for expected values.
     */
    private static byte[] queryFp(String smarts) {
        return fp(read(smarts, true));
    }

    @Test
    void recursiveSmartsAddTheirBits() {
        // The ";" conjunction must carry every bit of both parts, so the expected value is the
        // union built by OR-ing in place.
        byte[] expected = fp("C");
        BinaryDataUtil.or(expected, fp("C=O"));
        assertArrayEquals(expected, queryFp("[C;$(C=O)]"));

        // With "," either alternative may match, so only bits common to both fingerprints are
        // expected.
        byte[] shared = fp("C=O");
        BinaryDataUtil.and(shared, fp("C=N"));
        assertArrayEquals(shared, queryFp("[$(C=O),$(C=N)]"));

        assertTrue(within(queryFp("[C;$(C=O)]c1ccccc1"), fp("CC(=O)c1ccccc1")));
        assertArrayEquals(fp("CC"), queryFp("[C;$(C1CC)]C"));
    }

    @Test
    void queryAtomsThatMayBeHydrogen() {
        for (String smarts : new String[] {"[#1]", "[H]", "[!C]", "[C,#1]", "[$([#1]C)]"}) {
            assertTrue(GeneratorUtil.canContainHydrogen(read(smarts, true).getAtom(0)), smarts);
        }
        for (String smarts : new String[] {"[C]", "[C;#1]"}) {
            assertTrue(!GeneratorUtil.canContainHydrogen(read(smarts, true).getAtom(0)), smarts);
        }
    }

    @Test
    void queryModeReadsBracketAtomsAsQueries() {
        Molecule m = read("[C;$(C=O)][c;R]c[!#7]", true);
        assertEquals("C;$(C=O)", m.getAtom(0).getQueryString());
        assertEquals(6, m.getAtom(0).getAtno());
        assertEquals(6, m.getAtom(1).getAtno());
        assertEquals(130, m.getAtom(3).getAtno());
        // Per these assertions, the bond from the aliphatic atom to the aromatic one is type 1,
        // and the bond between the two aromatic atoms is type 4.
        assertEquals(1, m.getAtom(0).getBondTo(m.getAtom(1)).getType());
        assertEquals(4, m.getAtom(1).getBondTo(m.getAtom(2)).getType());
    }

    /**
     * Renders the id, then ":value" if present, then the children in parentheses separated by
     * spaces, recursing depth first.
     */
    private static String tree(SimpleNode node) {
        StringBuilder sb = new StringBuilder(node.getId() + (node.getValue() == null ? "" : ":" + node.getValue()));
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            sb.append(i == 0 ? "(" : " ").append(tree(node.jjtGetChild(i)));
        }
        return sb.append(node.jjtGetNumChildren() > 0 ? ")" : "").toString();
    }

    private static SimpleNode parse(String expression) throws ParseException {
        return new SmartsAtomTreeParser(new StringReader(expression)).parseSmartsAtomExpression();
    }

    @Test
    void parsesAtomExpressionsByPrecedence() throws ParseException {
        // Only the leading bracket atom is parsed, so the trailing CC never appears in the tree.
        assertEquals("1(2(1(6:C 6:H2) 6:Cl) 4(6:#7) 8:C(=O)[O;H1])", tree(parse("[CH2,Cl;!#7;$(C(=O)[O;H1])]CC")));
        assertEquals("6:c", tree(parse("c")));
        for (String bad : new String[] {"[C&]", "[$(C]", "[C", "[]"}) {
            assertThrows(ParseException.class, () -> parse(bad), bad);
        }
    }
}
