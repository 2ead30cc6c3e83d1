/*
 * Finds rings as its parent does, but when the graph is a Supergraph it judges each pair of ring
 * edges by the supergraph's compatibility between the original neighbour atoms instead of the
 * parent rule. It can also split the found rings into aromatic and non-aromatic lists. setGraph
 * and the graph constructor keep the supergraph field in step with the current graph, and getGraph
 * returns the supergraph in place of the parent's graph.
 */
package beldetia.enumeration.supergraph;

import beldetia.core.calculations.FindAllRings;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Descendant of {@link FindAllRings} working with a {@link Supergraph Supergraph}:
 * - a new method in order to get only the aliphatic rings  {@link #getNonAromRings()},
 * - uses compatibility checking throughout the original neighbours.
 */
public class SupergraphFindAllRings extends FindAllRings {

    /**
     * Non-null only while the current graph is a Supergraph; it selects the supergraph branch in
     * checkEdgeCompatibility and getGraph.
     */
    private Supergraph supergraph = null;
    
    public SupergraphFindAllRings() {
        super();
    }
    
    public SupergraphFindAllRings(MoleculeGraph graph) {
        super(graph);
        setSupergraph(graph);
    }

    @Override
    public void setGraph(MoleculeGraph graph) {
        super.setGraph(graph);
        setSupergraph(graph);
    }
    
    private void setSupergraph(MoleculeGraph graph) {
        if (graph instanceof Supergraph) {
            supergraph = (Supergraph)graph;
        } else {
            supergraph = null;
        }
    }
        
    @Override
    protected boolean checkEdgeCompatibility(
            BitSet labelN1, BitSet labelN2, int idx, int e1OtherIdx, int e2OtherIdx) {
        if (supergraph == null) {
            return super.checkEdgeCompatibility(labelN1, labelN2, idx, e1OtherIdx, e2OtherIdx);
        }
        // Each edge end maps to an original neighbour index, which is -1 when no ligand of idx is
        // set in its label.
        int idx1 = getOriginalNeighbour(labelN1, idx, e1OtherIdx);
        int idx2 = getOriginalNeighbour(labelN2, idx, e2OtherIdx);
        return supergraph.isCompatible(idx1, idx2);
    }

    private int getOriginalNeighbour(BitSet labelN, int idx, int otherIdx) {
        if (labelN == null) {
            // Without a label, the edge's other end index stands as the neighbour.
            return otherIdx;
        }
        MolAtom atom = supergraph.getAtom(idx);
        // Returns the first ligand, in bond order, whose supergraph index is set in the label;
        // e.g. ligands at 4 and 7 with only bit 7 set give 7.
        for (int i = 0, count = atom.getBondCount(); i < count; i++) {
            int nindex = supergraph.indexOf(atom.getLigand(i));
            if (labelN.get(nindex)) {
                return nindex;
            }
        }
        return -1;
    }
    
    public int[][] getNonAromRings() {
        List<int[]> list = new ArrayList<int[]>(ringIdxes.length);
        for (int i = 0; i < ringIdxes.length; i++) {
            // Kept rings are the same int[] objects as in ringIdxes, not copies, so changing one
            // changes the other.
            if (!isAromatic(ringIdxes[i])) {
                list.add(ringIdxes[i]);
            }
        }
        int[][] nonAromRingIdxes = new int[list.size()][];
        list.toArray(nonAromRingIdxes);
        return nonAromRingIdxes;
    }
    
    public int[][] getAromRings() {
        List<int[]> list = new ArrayList<int[]>(ringIdxes.length);
        for (int i = 0; i < ringIdxes.length; i++) {
            if (isAromatic(ringIdxes[i])) {
                list.add(ringIdxes[i]);
            }
        }
        int[][] aromRingIdxes = new int[list.size()][];
        list.toArray(aromRingIdxes);
        return aromRingIdxes;
    }

    @Override
    protected MoleculeGraph getGraph() {
        return supergraph == null ? super.getGraph() : supergraph;
    }
        
}
