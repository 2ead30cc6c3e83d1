package beldetia.struc;

/**
 * An R-group query: its atoms and bonds are those of its root structure, at the same indices.
 */
public class RgMolecule extends Molecule {

    private final Molecule root;

    public RgMolecule(Molecule root) {
        this.root = root;
        // Shares the root's atom and bond objects rather than copying them; the atoms' parent
        // stays root.
        atoms.addAll(root.atoms);
        bonds.addAll(root.bonds);
    }

    public Molecule getRoot() {
        return root;
    }

    @Override
    public RgMolecule clone() {
        // Clones the root first, then shares its atoms, so the indices still line up with the new
        // root.
        return new RgMolecule(root.clone());
    }
}
