/*
 * Checks that ScreenMol.fingerprint, given an aromatization method, gives Kekulé rings the bits of
 * their aromatic forms only where Molecule.aromatize's electron counts allow it.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.fp;
import static beldetia.sss.screen.Mols.smiles;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class AromatizeTest {

    private static byte[] aromatized(String smiles, int method) {
        return ScreenMol.fingerprint(smiles(smiles), 64, 6, 2, method, true);
    }

    @Test
    void kekuleFormsGetTheBitsOfTheirAromaticForms() {
        assertArrayEquals(fp("Cc1ccccc1"), aromatized("CC1=CC=CC=C1", 1));
        assertArrayEquals(fp("c1ccc2ccccc2c1"), aromatized("C1=CC=C2C=CC=CC2=C1", 1));
        // Under method 1, pyrrole's four carbons give 1 each and its NH gives 2, for 6 = 4·1+2, so
        // the ring turns aromatic; method 2 rejects any atom that gives 2.
        assertArrayEquals(fp("c1cc[nH]c1"), aromatized("C1=CNC=C1", 1));
        assertArrayEquals(fp("C1=CNC=C1"), aromatized("C1=CNC=C1", 2));
        // Eight carbons give 8, which is not 4n+2, so only method 2 makes this ring aromatic.
        assertArrayEquals(fp("C1=CC=CC=CC=C1"), aromatized("C1=CC=CC=CC=C1", 1));
        assertArrayEquals(fp("c1ccccccc1"), aromatized("C1=CC=CC=CC=C1", 2));
        assertArrayEquals(fp("C1=CCCCC1"), aromatized("C1=CCCCC1", 1));
        assertArrayEquals(fp("C1=CCCCC1"), aromatized("C1=CCCCC1", 2));
        // an atom with an exocyclic double bond gives no pi electron
        assertArrayEquals(fp("O=C1C=CC(=O)C=C1"), aromatized("O=C1C=CC(=O)C=C1", 1));
    }
}
