package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * A group of atoms of a molecule.
 */
public abstract class Sgroup implements Cloneable {

    private List<MolAtom> atoms;

    protected Sgroup(MolAtom... atoms) {
        // Copied into its own list, so later changes to the passed array are not seen.
        this.atoms = new ArrayList<MolAtom>(Arrays.asList(atoms));
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public boolean contains(MolAtom atom) {
        return atoms.contains(atom);
    }

    // the bonds with one end inside the group
    public MolBond[] findCrossingBonds() {
        List<MolBond> crossing = new ArrayList<MolBond>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                if (!atoms.contains(a.getLigand(i))) {
                    crossing.add(a.getBond(i));
                }
            }
        }
        return crossing.toArray(new MolBond[0]);
    }

    // a copy of this group on the atoms that the given function maps its atoms to
    protected Sgroup copy(UnaryOperator<MolAtom> map) {
        try {
            // The shallow clone shares subclass fields. A subclass that holds further atoms must
            // map them itself, as MulticenterSgroup does.
            Sgroup c = (Sgroup) super.clone();
            c.atoms = new ArrayList<MolAtom>();
            for (MolAtom a : atoms) {
                // map must give an atom for each group atom; the order is kept.
                c.atoms.add(map.apply(a));
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
