package beldetia.enumeration.supergraph;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The supergraph of a Markush structure, where the atoms of alternative substituents
 * stand at once. Its builder marks which two atoms cannot stand in one enumerated
 * structure, and which bonds are aromatic in some enumerated structures only.
 */
public class Supergraph extends Molecule {

    /**
     * Each pair is held once, as a key that does not depend on the order of the two indices.
     */
    private Set<Long> incompatiblePairs = new HashSet<Long>();
    private BitSet ambiguousAromaticBonds = new BitSet();

    // marks the atoms at the two indices as alternatives that cannot stand together
    public void setIncompatible(int i, int j) {
        incompatiblePairs.add(pair(i, j));
    }

    public boolean isCompatible(int i, int j) {
        return !incompatiblePairs.contains(pair(i, j));
    }

    private static long pair(int i, int j) {
        // The smaller index goes in the high half, and the mask keeps a negative index from
        // filling the high half with sign bits. Example: pair(5, 3) and pair(3, 5) both give 3 <<
        // 32 | 5.
        return ((long) Math.min(i, j) << 32) | (Math.max(i, j) & 0xffffffffL);
    }

    // marks the bond as aromatic in some enumerated structures only
    public void setAmbiguousAromaticBond(MolBond bond) {
        // Marks are kept by the bond's index, so they follow the index rather than the bond object
        // if the bond list changes.
        ambiguousAromaticBonds.set(bonds.indexOf(bond));
    }

    public boolean isAmbiguousAromaticBond(MolBond bond) {
        return ambiguousAromaticBonds.get(bonds.indexOf(bond));
    }

    // 0 (original) where bond23 is not ambiguous, 1 (any) where only bond23 is, 2 (same) where both are
    public int getLogicalAromaticity(MolAtom a1, MolAtom a2, MolAtom a3, MolBond b12, MolBond b23) {
        // If b23 is not ambiguous, the result is 0 whatever b12 is.
        if (!isAmbiguousAromaticBond(b23)) {
            return 0;
        }
        return isAmbiguousAromaticBond(b12) ? 2 : 1;
    }

    // a deep copy with the marks at the same indices
    @Override
    public Supergraph clone() {
        Supergraph c = (Supergraph) super.clone();
        // The copy gets a new set and bit set, so marking one copy leaves the other unchanged.
        c.incompatiblePairs = new HashSet<Long>(incompatiblePairs);
        c.ambiguousAromaticBonds = (BitSet) ambiguousAromaticBonds.clone();
        return c;
    }
}
