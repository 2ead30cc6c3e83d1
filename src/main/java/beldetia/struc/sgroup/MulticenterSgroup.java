package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

import java.util.function.UnaryOperator;

/**
 * A multicenter group: a pseudo atom, the central atom, stands for a group of atoms
 * (such as a ring bound to a metal through its centre).
 */
public class MulticenterSgroup extends Sgroup {

    /**
     * Not in the atoms list, so copy maps it separately.
     */
    private MolAtom centralAtom;

    public MulticenterSgroup(MolAtom centralAtom, MolAtom... atoms) {
        super(atoms);
        this.centralAtom = centralAtom;
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    @Override
    protected Sgroup copy(UnaryOperator<MolAtom> map) {
        MulticenterSgroup c = (MulticenterSgroup) super.copy(map);
        // Without this, the copy would point at the central atom of the original molecule.
        c.centralAtom = map.apply(centralAtom);
        return c;
    }
}
