package beldetia.struc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph of atoms and bonds.
 */
public class MoleculeGraph implements Cloneable {

    /**
     * Protected so subclasses can fill them directly, as RgMolecule does.
     */
    protected List<MolAtom> atoms = new ArrayList<MolAtom>();
    protected List<MolBond> bonds = new ArrayList<MolBond>();

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int indexOf(MolAtom atom) {
        // MolAtom does not override equals, so this compares by identity. Returns -1 when the atom
        // is absent.
        return atoms.indexOf(atom);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[0]);
    }

    public void add(MolAtom atom) {
        atom.parent = this;
        atoms.add(atom);
    }

    // adds the bond to the graph and to both of its atoms
    public void add(MolBond bond) {
        // Both atoms must already be in the graph; this is not checked.
        bonds.add(bond);
        bond.getAtom1().bonds().add(bond);
        bond.getAtom2().bonds().add(bond);
    }

    private void removeBond(MolBond bond) {
        bonds.remove(bond);
        bond.getAtom1().bonds().remove(bond);
        bond.getAtom2().bonds().remove(bond);
    }

    // removes the atom with its bonds
    public void removeAtom(MolAtom atom) {
        // Loops over a copy, because removeBond removes from the same atom list.
        for (MolBond b : atom.bonds().toArray(new MolBond[0])) {
            removeBond(b);
        }
        atoms.remove(atom);
    }

    /**
     * Adds copies of the given atoms, and of those of the given bonds whose
     * atoms are both among them; returns each copied atom's copy.
     */
    Map<MolAtom, MolAtom> copyIn(Collection<MolAtom> atomsToCopy, Collection<MolBond> bondsToCopy) {
        // Identity keys keep separate atoms apart even if they look alike.
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atomsToCopy) {
            // All atoms are copied before any bond, so each bond can find both copied ends. Copies
            // take the next indices in iteration order.
            MolAtom c = a.copy();
            copies.put(a, c);
            add(c);
        }
        for (MolBond b : bondsToCopy) {
            MolAtom a1 = copies.get(b.getAtom1());
            MolAtom a2 = copies.get(b.getAtom2());
            // A bond with an end outside atomsToCopy is dropped.
            if (a1 != null && a2 != null) {
                add(b.copy(a1, a2));
            }
        }
        return copies;
    }

    // a deep copy of the graph, of the same class, with its atoms and bonds at the same indices
    @Override
    public MoleculeGraph clone() {
        try {
            // super.clone keeps the runtime class; the lists are then replaced so the copy shares
            // none of them.
            MoleculeGraph c = (MoleculeGraph) super.clone();
            c.atoms = new ArrayList<MolAtom>();
            c.bonds = new ArrayList<MolBond>();
            // Copying in list order puts every atom and bond at its original index, which
            // Molecule.clone relies on.
            c.copyIn(atoms, bonds);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
