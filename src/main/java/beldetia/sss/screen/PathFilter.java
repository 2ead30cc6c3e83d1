/*
 * Callbacks a path walk consults to accept an atom into a path and to read the aromaticity of
 * bonds.
 */
package beldetia.sss.screen;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public interface PathFilter {

    boolean isCompatible(MolAtom node, MolAtom[] path, int length);
    
    boolean isAmbiguousAromaticBond(MolBond bond);
    int getLogicalAromaticity(MolAtom atom1, MolAtom atom2, MolAtom atom3, MolBond bond12, MolBond bond23);
    
}
