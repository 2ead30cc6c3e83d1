/*
 * Checks ScreenMol fingerprints for substructure containment, selected atoms and supplied rings,
 * along with SMILES reading by MolImporter, ring search by FindAllRings and the ScreenExample
 * command line.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.fp;
import static beldetia.sss.screen.Mols.smiles;
import static beldetia.sss.screen.Mols.within;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.core.calculations.FindAllRings;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ScreenMolTest {

    @Test
    void substructureBitsLieWithinSuperstructureBits() {
        assertTrue(within(fp("Oc1ccccc1"), fp("Oc1ccc(Cl)cc1")));
        assertTrue(within(fp("C1CCCCC1"), fp("CC1CCCCC1")));
        assertFalse(within(fp("c1ccncc1"), fp("c1ccccc1")));
        // the same molecule read from another atom gives the same bits
        assertArrayEquals(fp("c1ccncc1"), fp("n1ccccc1"));
    }

    /**
     * Builds a ScreenMol on the given atom indices, possibly null, hands it every ring up to
     * MAX_RING_SIZE_FOR_FP with the finder's two arrays in reverse order, and returns both
     * fingerprints.
     */
    private static byte[][] fingerprints(Molecule m, int[] aidxs) {
        ScreenMol screen = new ScreenMol(m, 64, aidxs);
        FindAllRings rings = new FindAllRings(m);
        rings.startRingSearch(ScreenMol.MAX_RING_SIZE_FOR_FP, false, 0, 0);
        int[][][] r = rings.getAromaticAndAliphaticRings();
        screen.setRings(r[1], r[0]);
        return screen.getFingerprints(6, 2);
    }

    @Test
    void screenMolObjectGivesRinglessAndFullFingerprints() {
        ScreenMol screen = new ScreenMol(smiles("C1CCCCC1"), 64);
        byte[][] noRings = screen.getFingerprints(6, 2);
        // Without setRings both fingerprints are equal; with rings the first stays the ringless
        // one and the second adds ring bits on top of it.
        assertArrayEquals(noRings[0], noRings[1]);
        byte[][] withRings = fingerprints(smiles("C1CCCCC1"), null);
        assertArrayEquals(noRings[0], withRings[0]);
        assertFalse(Arrays.equals(withRings[0], withRings[1]));
        assertTrue(within(withRings[0], withRings[1]));

        screen.setMol(smiles("CCO"));
        assertArrayEquals(new ScreenMol(smiles("CCO"), 64).getFingerprint(6, 2), screen.getFingerprint(6, 2));
        assertEquals(509, screen.retPrim());
        // 509 and 127 are the largest primes not above 512 and 128, eight times the sizes 64 and
        // 16.
        assertEquals(127, new ScreenMol(16).retPrim());
    }

    @Test
    void partialFingerprintKeepsPathsAndRingsAtTheChosenAtoms() {
        byte[] full = fingerprints(smiles("Cc1ccccc1O"), null)[1];
        byte[][] atMethyl = fingerprints(smiles("Cc1ccccc1O"), new int[] {0});
        assertTrue(within(atMethyl[1], full));
        assertFalse(Arrays.equals(atMethyl[1], full));
        // Atom 0 is the methyl carbon, outside the ring, so both fingerprints agree; atom 1 is a
        // ring atom, so its ring bits make them differ.
        assertArrayEquals(atMethyl[0], atMethyl[1]);
        byte[][] atRingAtom = fingerprints(smiles("Cc1ccccc1O"), new int[] {1});
        assertFalse(Arrays.equals(atRingAtom[0], atRingAtom[1]));
        assertArrayEquals(atMethyl[1], fingerprints(smiles("Cc1ccccc1O"), new int[] {0, -1, 99})[1]);
        // Indices -1 and 99 lie outside the eight atoms and change nothing: with 0 they give atom
        // 0's bits, alone the full ones.
        assertArrayEquals(full, fingerprints(smiles("Cc1ccccc1O"), new int[] {-1, 99})[1]);
    }

    @Test
    void readsSmilesAndRejectsWhatItCannotRead() throws IOException {
        // One SMILES per line: a ring line with a trailing name, a decorated aromatic one, then
        // four bad lines that each throw IOException, after which read returns null at the end of
        // input.
        MolImporter importer = new MolImporter(new MolInputStream(new ByteArrayInputStream(
                "C=1CC%12CC1C%12 ring\n[13CH3]c1cc[nH]c1/C=C\\[Fe]\nC1CC\nCX\nC(C\n[Xx]\n".getBytes())));
        Molecule rings = importer.read();
        assertEquals(6, rings.getAtomCount());
        // Ring bond 1 opens with "=" at atom 0 and closes at atom 4, so it is double; %12 joins
        // atoms 2 and 5 singly.
        assertEquals(2, rings.getAtom(0).getBondTo(rings.getAtom(4)).getType());
        assertEquals(1, rings.getAtom(2).getBondTo(rings.getAtom(5)).getType());
        Molecule m = importer.read();
        assertEquals(Arrays.asList(6, 6, 6, 6, 7, 6, 6, 6, 26), Arrays.stream(m.getAtomArray()).map(a -> a.getAtno()).toList());
        // The ring closure between aromatic atoms 1 and 5 is aromatic, while the "/" bond and the
        // isotope carbon's bond to the ring read as single.
        assertEquals(4, m.getAtom(1).getBondTo(m.getAtom(5)).getType());
        assertEquals(1, m.getAtom(5).getBondTo(m.getAtom(6)).getType());
        assertEquals(1, m.getAtom(0).getBondTo(m.getAtom(1)).getType());
        for (int i = 0; i < 4; i++) {
            // C1CC leaves a ring open, CX and [Xx] name no element, and C(C leaves a branch open.
            assertThrows(IOException.class, importer::read);
        }
        assertNull(importer.read());
    }

    @Test
    void findsEveryRingInRingOrderUpToTheSize() {
        Molecule naphthalene = smiles("c1ccc2ccccc2c1");
        FindAllRings rings = new FindAllRings(naphthalene);
        rings.startRingSearch(14, false, 0, 0);
        int[][][] found = rings.getAromaticAndAliphaticRings();
        assertEquals(Arrays.asList(6, 6, 10), Arrays.stream(found[0]).map(r -> r.length).sorted().toList());
        assertEquals(0, found[1].length);
        for (int[] ring : found[0]) {
            for (int j = 0; j < ring.length; j++) {
                // Consecutive ring atoms must be bonded, the last to the first through the modulo.
                assertTrue(naphthalene.getAtom(ring[j]).getBondTo(naphthalene.getAtom(ring[(j + 1) % ring.length])) != null);
            }
        }
        rings.startRingSearch(6, false, 0, 0);
        assertEquals(2, rings.getAromaticAndAliphaticRings()[0].length);
        assertFalse(rings.calculationLimitReached());
        // The same finder searches again; with 3 as its last argument it reports reaching its
        // calculation limit.
        rings.startRingSearch(14, false, 0, 3);
        assertTrue(rings.calculationLimitReached());
    }

    @Test
    void exampleScreensTheTargets() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ScreenExample.main(new String[] {"[C;$(C=O)]c1ccccc1", "CC(=O)c1ccccc1", "c1ccncc1"});
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertTrue(lines[0].startsWith("query [C;$(C=O)]c1ccccc1: "));
        // Acetophenone passes the screen and pyridine is screened out.
        assertEquals("  passes the screen", lines[2]);
        assertEquals("  screened out", lines[4]);
    }
}
