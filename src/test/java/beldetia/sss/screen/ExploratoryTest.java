/*
 * Checks ScreenMolUtil.getExploratoryFingerprint: which atoms, repeating units and aliases it
 * keeps or changes, that its bits ignore atom kinds, and how it answers a ring search over its
 * limit in plain and query mode.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.smiles;
import static beldetia.sss.screen.Mols.within;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExploratoryTest {

    private static byte[] exploratory(Molecule m, boolean queryMode) {
        return ScreenMolUtil.getExploratoryFingerprint(m, 64, 6, 2, 0, true, queryMode);
    }

    @Test
    void exploratoryBitsHoldTheSkeletonWithoutAtomKinds() {
        // Benzene's first fingerprint lies within pyridine's exploratory bits but not within
        // pyridine's standard ones, so only the exploratory kind loses the N.
        byte[] benzene = new ScreenMol(smiles("c1ccccc1"), 64).getFingerprints(6, 2)[0];
        assertTrue(within(benzene, exploratory(smiles("c1ccncc1"), false)));
        assertFalse(within(benzene, Mols.fp("c1ccncc1")));
    }

    private static Molecule withUnit(String smiles, String subscript, int... atoms) {
        Molecule m = smiles(smiles);
        m.addSgroup(new RepeatingUnitSgroup(subscript, Arrays.stream(atoms).mapToObj(m::getAtom).toArray(MolAtom[]::new)));
        return m;
    }

    @Test
    void repeatingUnitsWithARangeAndLinkNodesAreLeftOut() {
        byte[] without = exploratory(smiles("C.CO"), false);
        // A "1-3" unit on atoms 1 and 2 of CCCCO leaves those atoms out, so atom 0 and atoms 3-4
        // remain as the separate fragments C and CO; link nodes at the same atoms do the same.
        assertArrayEquals(without, exploratory(withUnit("CCCCO", "1-3", 1, 2), false));
        Molecule linked = smiles("CCCCO");
        linked.getAtom(1).setLinkNode(true);
        linked.getAtom(2).setLinkNode(true);
        assertArrayEquals(without, exploratory(linked, false));

        assertArrayEquals(exploratory(smiles("CCCCO"), false), exploratory(withUnit("CCCCO", "n", 1, 2), false));
        String fiveBonds = "CC(C)(C)(C)C";
        // Atom 1 of this SMILES has five bonds; a "1-3" unit on it changes nothing, as the "n"
        // unit above changes nothing.
        assertArrayEquals(exploratory(smiles(fiveBonds), false), exploratory(withUnit(fiveBonds, "1-3", 1), false));
    }

    private static Molecule withAlias(String alias) {
        Molecule m = smiles("CC*");
        // 136 is the alias atom kind, so the alias string decides the bits this atom gives.
        m.getAtom(2).setAtno(136);
        m.getAtom(2).setAliasstr(alias);
        return m;
    }

    @Test
    void atomicHomologyGroupsTurnIntoCarbon() {
        byte[] ethane = exploratory(smiles("CC"), false);
        assertArrayEquals(ethane, exploratory(withAlias("Alkyl"), false));
        assertArrayEquals(ethane, exploratory(withAlias("Any"), false));
        byte[] halogen = exploratory(withAlias("Halogen"), false);
        assertFalse(Arrays.equals(ethane, halogen));
        assertTrue(within(halogen, exploratory(smiles("CCC"), false)));
    }

    @Test
    void ringSearchOverTheCalculationLimit() {
        Molecule polycycle = smiles("c1cc2ccc3ccc4ccc5ccc6ccc1c7c2c3c4c5c67");
        byte[] all = new byte[64];
        Arrays.fill(all, (byte) -1);
        // For this polycycle the test expects every bit set outside query mode, while in query
        // mode the sixth argument makes no difference; naphthalene gives the same bits in both
        // modes.
        assertArrayEquals(all, exploratory(polycycle, false));
        assertArrayEquals(ScreenMolUtil.getExploratoryFingerprint(polycycle, 64, 6, 2, 0, false, true), exploratory(polycycle, true));
        assertArrayEquals(exploratory(smiles("c1ccc2ccccc2c1"), false), exploratory(smiles("c1ccc2ccccc2c1"), true));
    }
}
