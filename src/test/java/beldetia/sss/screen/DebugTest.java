/*
 * Checks ScreenMol's debug mode and the ScreenMolDebug helpers by capturing what they print to
 * System.out and System.err and reading exported text back through Mols.read.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.smiles;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.core.calculations.FindAllRings;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DebugTest {

    @Test
    void debugPrintsTheMoleculeAndKeepsTheBits() {
        ScreenMol screen = new ScreenMol(smiles("OC1CC1"), 64);
        screen.setDebug(true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream is swapped only around the call and restored in finally, so a failing call
        // still leaves later tests printing normally.
        System.setOut(new PrintStream(printed));
        byte[] bits;
        try {
            bits = screen.getFingerprint(6, 2);
        } finally {
            System.setOut(out);
        }
        assertEquals("Mol to process: O-C-1-C-C1", printed.toString().trim());
        // Debug mode must not change the bits: they match those of a fresh ScreenMol without it.
        assertArrayEquals(new ScreenMol(smiles("OC1CC1"), 64).getFingerprint(6, 2), bits);
    }

    @Test
    void debugHelpersNameRingsAndWriteSmarts() throws IOException {
        Molecule m = smiles("c1ccncc1");
        FindAllRings rings = new FindAllRings(m);
        rings.startRingSearch(6, false, 0, 0);
        int[] ring = rings.getAromaticAndAliphaticRings()[0][0];
        String named = ScreenMolDebug.getRing(m, ring).toString();
        // The expected string holds the pyridine cycle twice over, so a name that starts at any
        // ring atom is a substring of it.
        assertTrue(named.startsWith("RING\t") && "C~C~C~N~C~C~C~C~C~N~C~C~".contains(named.substring(5)), named);

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            ScreenMolDebug.printDebugInfo(ring, " ring", m);
        } finally {
            System.setErr(err);
        }
        // With the label stripped, the printed text reads back as a query holding the ring's 6
        // bonds.
        assertEquals(6, Mols.read(printed.toString().replace(" ring", ""), true).getBondArray().length);

        Molecule drawn = smiles("CC(=O)c1ccc(Cl)cc1[Fe]C#N.[Na]");
        String smarts = ScreenMolDebug.exportMol(drawn);
        assertArrayEquals(Mols.fp(drawn), Mols.fp(Mols.read(smarts, true)));
        // Exporting the read-back molecule yields the same text, so the export is stable over a
        // round trip.
        assertEquals(smarts, ScreenMolDebug.exportMol(Mols.read(smarts, true)));
        assertThrows(IOException.class, () -> MolExporter.exportToFormat(drawn, "mol"));
    }
}
