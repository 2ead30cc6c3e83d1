package beldetia.struc;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A selection of another graph's atoms and bonds.
 */
public class SelectionMolecule {

    /**
     * Insertion order sets the order of the copies' indices; an atom added twice is kept once.
     */
    private final Set<MolAtom> atoms = new LinkedHashSet<MolAtom>();
    private final Set<MolBond> bonds = new LinkedHashSet<MolBond>();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public boolean contains(MolAtom atom) {
        return atoms.contains(atom);
    }

    public boolean contains(MolBond bond) {
        return bonds.contains(bond);
    }

    // copies the selected atoms, and the selected bonds between them, into the molecule
    public void clonecopy(Molecule m) {
        // A selected bond with an end outside the selected atoms is skipped by copyIn.
        m.copyIn(atoms, bonds);
    }
}
