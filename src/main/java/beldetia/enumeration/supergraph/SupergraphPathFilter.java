/*
 * Path filter that defers every decision to a Supergraph: a node may extend a path only if the
 * supergraph finds it compatible with the atom at path[length - 2], and aromatic-bond questions go
 * straight to the supergraph.
 */
package beldetia.enumeration.supergraph;

import beldetia.sss.screen.PathFilter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public class SupergraphPathFilter implements PathFilter {

    private Supergraph supergraph = null;
    
    public SupergraphPathFilter(Supergraph supergraph) {
        this.supergraph = supergraph;
    }
    
    @Override
    public boolean isCompatible(MolAtom node, MolAtom[] path, int length) {
        int i1 = supergraph.indexOf(node);
        // With length 0 or 1 nothing is compared; e.g. length 3 compares node with path[1].
        if (length > 1) {
            int i2 = supergraph.indexOf(path[length - 2]);
            if (!supergraph.isCompatible(i1, i2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAmbiguousAromaticBond(MolBond bond) {
        return supergraph.isAmbiguousAromaticBond(bond);
    }

    @Override
    public int getLogicalAromaticity(MolAtom atom1, MolAtom atom2, MolAtom atom3, MolBond bond12, MolBond bond23) {
        return supergraph.getLogicalAromaticity(atom1, atom2, atom3, bond12, bond23);
    }
    
}
