/*
 * Extends a fingerprint with the bits of the recursive SMARTS found in a molecule's atoms.
 * addRecursiveFp takes each atom's SMARTS node, and addRecursiveFpFromExpression descends through
 * id 1 nodes. Every id 8 node's string value is parsed in query mode, fingerprinted by ScreenMol
 * with the stored edge and ones counts, and ORed into fp. An id 2 node counts only when all of its
 * children are id 8, and it then adds just the bits common to all of them.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.screen.ScreenMol;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.util.BinaryDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public class RecursiveSmartsGenerator {

    private static final Logger LOGGER = Logger.getLogger(ScreenMol.class.getName());


    private final int numberOfOnes;
    private final int numberOfEdges;

    public RecursiveSmartsGenerator(int numberOfOnes, int numberOfEdges) {
        this.numberOfOnes = numberOfOnes;
        this.numberOfEdges = numberOfEdges;
    }

    public final void addRecursiveFp(MoleculeGraph cg, byte[] fp) {
        // Graph types other than Molecule add nothing.
        if (!(cg instanceof Molecule)) {
            return;
        }
        Molecule cgMol = (Molecule) cg;

        for (int i = 0; i < cgMol.getAtomCount(); i++) {
            SimpleNode node = GeneratorUtil.getRecursiveSmartsNode(cgMol.getAtom(i));
            if (node != null) {
                addRecursiveFpFromExpression(node, fp);
            }
        }
    }

    private final void addRecursiveFpFromExpression(SimpleNode node, byte[] fp) {
        switch (node.getId()) {
            case 1: {
                for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                    addRecursiveFpFromExpression(node.jjtGetChild(i), fp);
                }
                break;
            }
            case 2: {
                addRecursiveFpFromOrExpr(node, fp);
                break;
            }
            case 8: {
                byte[] recFp = getFpFromRecursiveSmarts(node.getValue(), fp.length);
                BinaryDataUtil.or(fp, recFp);
                break;
            }
        }
    }

    private final void addRecursiveFpFromOrExpr(SimpleNode node, byte[] fp) {
        //If recursive SMARTS contains or (A | B | C), all fingerprints produced by A, B and C have to be ANDed together
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = node.jjtGetChild(i);
            if (child.getId() != 8) {
                // Any other kind of child means the whole expression adds no bits.
                return;
            }
        }

        byte[] childFp = new byte[fp.length];
        // Starting from all ones makes the first AND copy the first child's fingerprint: children
        // setting bits {1,5} and {5,9} leave only bit 5. A child that fails to parse yields all
        // zeros and so clears the result.
        Arrays.fill(childFp, (byte) 0xff);
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            SimpleNode child = node.jjtGetChild(i);
            byte[] recFp = getFpFromRecursiveSmarts(child.getValue(), fp.length);
            BinaryDataUtil.and(childFp, recFp);
        }
        BinaryDataUtil.or(fp, childFp);
    }

    private byte[] getFpFromRecursiveSmarts(String recursiveSmarts, int length) {
        byte[] ret = null;
        Molecule mol = importMol(recursiveSmarts);
        if (mol != null) {
            ret = ScreenMol.fingerprint(mol, length, numberOfEdges, numberOfOnes, -1, true);
        }
        else {
            // A SMARTS that can't be read yields an empty fingerprint, which adds nothing when
            // ORed.
            ret = new byte[length];
        }
        return ret;
    }

    private Molecule importMol(String molString) {
        Molecule mol = null;
        try {
            // getBytes uses the platform default charset.
            MolInputStream mis = new MolInputStream(new ByteArrayInputStream(molString.getBytes()));
            try {
                MolImporter mi = new MolImporter(mis);
                try {
                    mi.setQueryMode(true);
                    // Query mode is set before reading, and only the first molecule in the string
                    // is read.
                    mol = mi.read();
                } finally {
                    // The importer is closed before the stream, each in its own finally block, so
                    // both close even if reading fails.
                    mi.close();
                }
            } finally {
                mis.close();
            }
        } catch (IOException ex) {
            // An IOException is logged and null is returned, so the caller treats the SMARTS as
            // unreadable.
            ex.printStackTrace();
            LOGGER.throwing(getClass().getName(), "addRecursiveFpFromExpression", ex);
        }
        return mol;
    }

}
