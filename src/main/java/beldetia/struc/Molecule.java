package beldetia.struc;

import beldetia.core.calculations.FindAllRings;
import beldetia.sss.screen.ScreenMol;
import beldetia.sss.screen.fpgenerators.BaseFpGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * A molecule: a graph of atoms and bonds with its Sgroups.
 */
public class Molecule extends MoleculeGraph {

    private List<Sgroup> sgroups = new ArrayList<Sgroup>();

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    public void addSgroup(Sgroup sgroup) {
        sgroups.add(sgroup);
    }

    public void removeSgroup(Sgroup sgroup) {
        sgroups.remove(sgroup);
    }

    /**
     * Expands the contracted abbreviations: puts a copy of each superatom group in its
     * alias atom's place, bonded through the attachment atom where the alias atom was bonded.
     */
    public void expandSgroups() {
        // Loops over an array copy, because removeSgroup changes the list during the loop.
        for (Sgroup g : getSgroupArray()) {
            if (g instanceof SuperatomSgroup) {
                SuperatomSgroup s = (SuperatomSgroup) g;
                // A SuperatomSgroup holds one atom, the alias, at index 0.
                MolAtom alias = s.getAtomArray()[0];
                Molecule group = s.getGroup();
                // The map is keyed by the group's own atoms. The attachment must be one of them,
                // or get returns null and the new bonds have a null end.
                MolAtom attached = copyIn(Arrays.asList(group.getAtomArray()),
                        Arrays.asList(group.getBondArray())).get(s.getAttachment());
                // Adding bonds from attached does not touch the alias's bond list, so its count
                // stays fixed while this loop runs.
                for (int i = 0; i < alias.getBondCount(); i++) {
                    add(new MolBond(attached, alias.getLigand(i), alias.getBond(i).getFlags()));
                }
                // Done after the loop, because removeAtom drops the alias's bonds that the loop
                // reads.
                removeAtom(alias);
                removeSgroup(g);
            }
        }
    }

    /**
     * Makes the bonds of each aromatic ring aromatic (type 4). Method 1 (basic):
     * a ring is aromatic when each of its atoms gives pi electrons, 1 for an atom
     * with a double or aromatic bond to a ring atom, 2 for N, O or S with single
     * bonds only, and their sum is 4n+2. Method 2 (loose): when each of its atoms
     * has a double or aromatic bond to a ring atom.
     */
    public void aromatize(int method) {
        FindAllRings finder = new FindAllRings(this);
        // Rings larger than ScreenMol.MAX_RING_SIZE_FOR_FP are not found, so they are never
        // aromatized.
        finder.startRingSearch(ScreenMol.MAX_RING_SIZE_FOR_FP, false, 0, 0);
        List<int[]> rings = new ArrayList<int[]>();
        // Both the aromatic and the aliphatic rings found are tested.
        for (int[][] found : finder.getAromaticAndAliphaticRings()) {
            rings.addAll(Arrays.asList(found));
        }
        // Marks atoms of any found ring, so a double bond into a fused neighbour ring still counts
        // as a ring double bond.
        BitSet ringAtoms = new BitSet();
        for (int[] ring : rings) {
            for (int idx : ring) {
                ringAtoms.set(idx);
            }
        }
        List<int[]> aromatic = new ArrayList<int[]>();
        for (int[] ring : rings) {
            int electrons = 0;
            for (int idx : ring) {
                int e = piElectrons(getAtom(idx), ringAtoms);
                // A 0-electron atom rules the ring out, and so does a 2-electron atom under method
                // 2. Pyrrole therefore stays Kekulé under method 2.
                if (e == 0 || (method == 2 && e == 2)) {
                    electrons = -1;
                    break;
                }
                electrons += e;
            }
            // Benzene gives 6 × 1 = 6, and 6 % 4 == 2, so it passes. Cyclooctatetraene gives 8,
            // which fails method 1 and passes method 2. The value -1 fails electrons > 0.
            if (electrons > 0 && (method == 2 || electrons % 4 == 2)) {
                aromatic.add(ring);
            }
        }
        for (int[] ring : aromatic) {
            for (int j = 0; j < ring.length; j++) {
                // Ring atoms are listed in ring order; the modulo joins the last atom back to the
                // first.
                MolAtom next = getAtom(ring[(j + 1) % ring.length]);
                BaseFpGenerator.mySetType(getAtom(ring[j]).getBondTo(next), 4);
            }
        }
    }

    /**
     * An exocyclic C=O makes singleOnly false and its O is in no ring, so the carbon gives 0. This
     * keeps quinone non-aromatic. Bond types 0, 4 or 9 to non-ring atoms also clear singleOnly.
     */
    private int piElectrons(MolAtom atom, BitSet ringAtoms) {
        boolean singleOnly = true;
        for (int i = 0; i < atom.getBondCount(); i++) {
            int type = atom.getBond(i).getType();
            if ((type == 2 || type == 4) && ringAtoms.get(indexOf(atom.getLigand(i)))) {
                return 1;
            }
            singleOnly &= type == 1;
        }
        int atno = atom.getAtno();
        return singleOnly && (atno == 7 || atno == 8 || atno == 16) ? 2 : 0;
    }

    // a deep copy, with its Sgroups on the copied atoms
    @Override
    public Molecule clone() {
        // super.clone puts the copied atoms at the same indices, so this molecule's indexOf finds
        // each copy.
        Molecule c = (Molecule) super.clone();
        c.sgroups = new ArrayList<Sgroup>();
        for (Sgroup g : sgroups) {
            // An Sgroup atom outside this molecule gives index -1, and getAtom fails on it. A
            // SuperatomSgroup's group and attachment are shared with the copy.
            c.sgroups.add(g.copy(a -> c.getAtom(indexOf(a))));
        }
        return c;
    }
}
