/*
 * Checks the fingerprints of Markush-like structures (Supergraph alternatives and ambiguous
 * aromatic bonds, ring search over a Supergraph, R-group roots, contracted abbreviations and
 * multicenter groups), each compared with the bits of a plain molecule.
 */
package beldetia.sss.screen;

import static beldetia.sss.screen.Mols.build;
import static beldetia.sss.screen.Mols.fp;
import static beldetia.sss.screen.Mols.smiles;
import static beldetia.sss.screen.Mols.within;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphFindAllRings;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MarkushTest {

    private static byte[] pathFp(Molecule m) {
        return ScreenMol.fingerprint(m, 64, 6, 2, 0, false);
    }

    @Test
    void supergraphHoldsTheBitsOfEachAlternative() {
        Supergraph sg = build(new Supergraph(), "c1ccccc1(Cl)Br");
        // Atoms 6 and 7 are Cl and Br; marked incompatible, they show up in the bits one at a
        // time, never together.
        sg.setIncompatible(6, 7);
        byte[] bits = fp(sg);
        assertTrue(within(fp("c1ccccc1Cl"), bits));
        assertTrue(within(fp("c1ccccc1Br"), bits));
        assertFalse(within(fp("c1ccccc1(Cl)Br"), bits));

        Supergraph kekule = build(new Supergraph(), "C1=CC=CC=C1");
        for (MolBond b : kekule.getBondArray()) {
            kekule.setAmbiguousAromaticBond(b);
        }
        // pathFp differs from Mols.fp only in its last argument; with each bond ambiguous, the
        // bits hold both the aromatic and the Kekulé benzene yet differ from the Kekulé one alone.
        byte[] either = pathFp(kekule);
        assertTrue(within(pathFp(smiles("c1ccccc1")), either));
        assertTrue(within(pathFp(smiles("C1=CC=CC=C1")), either));
        assertFalse(Arrays.equals(pathFp(smiles("C1=CC=CC=C1")), either));
    }

    @Test
    void supergraphRingsLeaveOutRingsThroughIncompatibleNeighbours() {
        // indane: a benzene ring (atoms 0-3, 7, 8) fused with a five-membered ring (3-7)
        int[][] fiveRingNeighbours = {{4, 7}, {3, 5}, {4, 6}, {5, 7}, {6, 3}};
        for (int[] pair : fiveRingNeighbours) {
            Supergraph sg = build(new Supergraph(), "c1ccc2CCCc2c1");
            // Each pair holds the two five-ring neighbours of one of its atoms, so the
            // five-membered ring passes through both and must be left out; allMatch also holds
            // when no non-aromatic ring remains.
            sg.setIncompatible(pair[0], pair[1]);
            SupergraphFindAllRings rings = new SupergraphFindAllRings(sg);
            rings.startRingSearch(ScreenMol.MAX_RING_SIZE_FOR_FP, false, 0, 0);
            assertEquals(1, rings.getAromRings().length);
            assertEquals(6, rings.getAromRings()[0].length);
            assertTrue(Arrays.stream(rings.getNonAromRings()).allMatch(r -> r.length == 9), Arrays.toString(pair));
        }
    }

    @Test
    void rgMoleculeGetsTheBitsOfItsRoot() {
        assertArrayEquals(fp("CC1CCCCC1O"), fp(new RgMolecule(smiles("CC1CCCCC1O"))));
    }

    @Test
    void contractedAbbreviationGetsTheBitsOfItsExpandedForm() {
        Molecule m = smiles("CC(*)O");
        MolAtom alias = m.getAtom(2);
        alias.setAtno(136);
        alias.setAliasstr("Ph");
        Molecule phenyl = smiles("c1ccccc1");
        // Molecule.clone moves this Sgroup onto the clone's atom at the alias index but shares the
        // group molecule, which expandSgroups only copies atoms and bonds out of.
        m.addSgroup(new SuperatomSgroup(alias, phenyl, phenyl.getAtom(2)));
        // a copy expands on its own, and the original keeps its abbreviation
        assertArrayEquals(fp("CC(c1ccccc1)O"), fp(m.clone()));
        assertArrayEquals(fp("CC(c1ccccc1)O"), fp(m));
    }

    @Test
    void multicenterGroupBondsTheMetalToEachAtomOfTheGroup() {
        Molecule m = smiles("c1ccccc1.*[Fe]");
        // Index 6 is the pseudo atom, made the central atom for ring atoms 0-5; the expected
        // molecule instead bonds Fe, at index 6 there, singly to each ring atom.
        m.addSgroup(new MulticenterSgroup(m.getAtom(6), Arrays.copyOf(m.getAtomArray(), 6)));
        Molecule bonded = smiles("c1ccccc1.[Fe]");
        for (int i = 0; i < 6; i++) {
            bonded.add(new MolBond(bonded.getAtom(6), bonded.getAtom(i), 1));
        }
        assertArrayEquals(fp(bonded), fp(m));
    }
}
