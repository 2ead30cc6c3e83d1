/*
 * Debug helpers that render paths, rings and branches as element symbols joined by bond marks,
 * print atom indices and bond types to standard error, and export chosen atoms and bonds as
 * cxsmarts through a new Molecule.
 */
package beldetia.sss.screen;

import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.SelectionMolecule;

import java.io.IOException;

public class ScreenMolDebug {    
    
    /**
     * usedb must hold at least usedn_count - 1 bonds, with bond i joining atom i to atom i + 1;
     * e.g. C, C, O with types 1 and 2 give "C-C=O", and a count of 0 gives an empty buffer.
     */
    public static StringBuffer getPath(int usedn_count, MolAtom[] usedn, MolBond[] usedb) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < usedn_count - 1; i++) {
            sb.append(PeriodicSystem.getSymbol(usedn[i].getAtno()));
            sb.append(getBondString(usedb[i].getType()));
        }
        if (usedn_count > 0) {
            sb.append(PeriodicSystem.getSymbol(usedn[usedn_count - 1].getAtno()));
        }
        return sb;
    }

    public static StringBuffer getRing(MoleculeGraph mol, int[] ring) {
        StringBuffer sb = new StringBuffer("RING\t");
        for (int j = 0; j < ring.length; j++) {
            // Each atom is followed by its bond to the previous ring atom, with the first wrapping
            // to the last, so every neighbouring pair in ring, and its last and first entries,
            // must be bonded.
            int p = (j == 0) ? ring.length - 1 : j - 1;
            int ringAtomIdx = ring[j];
            MolAtom atom = mol.getAtom(ringAtomIdx);
            sb.append(PeriodicSystem.getSymbol(atom.getAtno()));
            MolAtom atom2 = mol.getAtom(ring[p]);            
            MolBond bond = atom.getBondTo(atom2);
            sb.append(getBondString(bond.getType()));
        }
        return sb;
    }
    
    public static StringBuffer getBranch(int usedn_count, MolAtom[] usedn, MolBond[] usedb, int atno1, int bondType1, int atno2, int bondType2) {
        // The first atom and bond go in parentheses as a side branch, then the second continues
        // the path, e.g. "C-C(=O)-N".
        StringBuffer printPath = getPath(usedn_count, usedn, usedb);
        printPath.append("(");
        printPath.append(getBondString(bondType1));
        printPath.append(PeriodicSystem.getSymbol(atno1));
        printPath.append(")");
        printPath.append(getBondString(bondType2));
        printPath.append(PeriodicSystem.getSymbol(atno2));
        return printPath;
    }
    
    private static String getBondString(int bondType) {
        // Bond codes 0 to 9 map to marks; any other code gives an empty string, so those atoms
        // print joined directly.
        switch (bondType) {
            case 0:
                return "(any)";
            case 1:
                return "-";
            case 2:
                return "=";
            case 3:
                return "#";
            case 4:
                return "~";
            case 5:
                return "(sd)";
            case 6:
                return "(sa)";
            case 7:
                return "(da)";
            case 8:
                return "(conj)";
            case 9:
                return "(coord)";
            default:
                return "";
        }    
    }

    public static void printDebug(int usedn_count, MolAtom[] usedn, int usedb_count, MolBond[] usedb) {
        System.err.println();
        for (int i = 0; i < usedn_count; i++) {
            // Atom positions within their parent molecule, shown 1-based.
            System.err.print((usedn[i].getParent().indexOf(usedn[i]) + 1) + " ");
        }
        System.err.println();
        for (int i = 0; i < usedb_count; i++) {
            System.err.print(usedb[i].getType() + " ");
        }
        System.err.println();
    }

    public static void printDebugInfo(int[] ring, String debugStr, MoleculeGraph mol) {
        SelectionMolecule selectedPart = new SelectionMolecule();
        for (int j = 0; j < ring.length; j++) {
            MolAtom atom = mol.getAtom(ring[j]);
            selectedPart.add(atom);
            // Same wrap-around as getRing: each atom adds its bond to the previous ring atom,
            // which closes the ring.
            int p = (j == 0) ? ring.length - 1 : j - 1;
            MolAtom atom2 = mol.getAtom(ring[p]);
            selectedPart.add(atom.getBondTo(atom2));
        }                
        Molecule m = new Molecule();
        selectedPart.clonecopy(m);
        System.err.print(exportMol(m) + debugStr);
    }

    public static void printDebugMol(int usedn_count, MolAtom[] usedn, int usedb_count, MolBond[] usedb) {
        SelectionMolecule s = new SelectionMolecule();
        for (int i = 0; i < usedn_count; i++) {
            // Skips atoms and bonds already selected, so a path that revisits one adds it only
            // once.
            if (!s.contains(usedn[i])) {
                s.add(usedn[i]);
            }
        }
        for (int i = 0; i < usedb_count; i++) {
            if (!s.contains(usedb[i])) {
                s.add(usedb[i]);
            }
        }
        Molecule m = new Molecule();
        s.clonecopy(m);
        System.err.print(exportMol(m) + " summ1 ");
    }

    public static String exportMol(Molecule m) {
        try {
            return MolExporter.exportToFormat(m, "cxsmarts");
        } catch (IOException e) {
            // The checked export error is rethrown unchecked, so debug callers need no handler.
            throw new IllegalArgumentException(e);
        }
    }
    
    public static void printLogArom(int logarom, int usedn_count) {
        System.err.println("usedn_count: " + usedn_count + "  logarom: " + logarom);
    }
}
