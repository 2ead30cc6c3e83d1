package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

public class MulticenterTransform {

    /**
     * Replaces each bond from the central atom of a multicenter group to an atom outside
     * the group by bonds of the same type from that atom to every atom of the group,
     * and removes the central atom and the group.
     */
    public static void transformWithoutRestore(Molecule m) {
        for (Sgroup g : m.getSgroupArray()) {
            if (g instanceof MulticenterSgroup) {
                MolAtom center = ((MulticenterSgroup) g).getCentralAtom();
                // The new bonds do not touch the central atom, so its bond list stays the same
                // during this loop.
                for (int i = 0; i < center.getBondCount(); i++) {
                    MolAtom outside = center.getLigand(i);
                    // Bonds from the center to atoms of the group are not copied.
                    if (!g.contains(outside)) {
                        for (MolAtom a : g.getAtomArray()) {
                            m.add(new MolBond(outside, a, center.getBond(i).getFlags()));
                        }
                    }
                }
                // The central atom is removed only after all its outside bonds have been copied.
                m.removeAtom(center);
                m.removeSgroup(g);
            }
        }
    }
}
