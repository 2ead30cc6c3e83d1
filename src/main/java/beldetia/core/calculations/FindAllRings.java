package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Finds every ring of a graph up to a given size by path-graph reduction: each bond
 * starts as a path, and as the atoms are removed one by one, each two paths through
 * the removed atom are joined into one; a path whose two ends meet is a ring.
 */
public class FindAllRings {

    private MoleculeGraph graph;

    // each ring's atom indices in ring order
    protected int[][] ringIdxes = new int[0][];

    private boolean limitReached;

    // a path: its atom indices from one end to the other, and the set of its inner atoms
    private static final class Path {
        final int[] atoms;
        final BitSet label;

        Path(int[] atoms, BitSet label) {
            this.atoms = atoms;
            this.label = label;
        }

        int otherEnd(int idx) {
            return atoms[0] == idx ? atoms[atoms.length - 1] : atoms[0];
        }

        // the atoms, starting at the given end
        int[] from(int end) {
            if (atoms[0] == end) {
                return atoms;
            }
            int[] reversed = new int[atoms.length];
            for (int i = 0; i < atoms.length; i++) {
                reversed[i] = atoms[atoms.length - 1 - i];
            }
            return reversed;
        }
    }

    /**
     * The graph must be set before a search is started.
     */
    public FindAllRings() {
    }

    public FindAllRings(MoleculeGraph graph) {
        this.graph = graph;
    }

    public void setGraph(MoleculeGraph graph) {
        this.graph = graph;
    }

    protected MoleculeGraph getGraph() {
        return graph;
    }

    /**
     * Finds the rings of at most maxRingSize atoms. With aromaticOnly only the aromatic
     * rings are kept; maxRingCount above 0 stops the search at that many rings, and
     * stepLimit above 0 after that many steps (two paths joined into one).
     */
    public void startRingSearch(int maxRingSize, boolean aromaticOnly, int maxRingCount, int stepLimit) {
        MoleculeGraph g = getGraph();
        List<Path> paths = new ArrayList<Path>();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom atom = g.getAtom(i);
            for (int j = 0; j < atom.getBondCount(); j++) {
                int other = g.indexOf(atom.getLigand(j));
                // Each bond is seen from both its atoms; the index test keeps one path per bond. A
                // plain bond has no inner atoms, so its label is null.
                if (i < other) {
                    paths.add(new Path(new int[] {i, other}, null));
                }
            }
        }
        List<int[]> rings = new ArrayList<int[]>();
        limitReached = false;
        int steps = 0;
        // Before step idx, every stored path has both ends at idx or above, since each earlier
        // step removes the paths that end at its atom.
        search:
        for (int idx = 0; idx < g.getAtomCount(); idx++) {
            List<Path> through = new ArrayList<Path>();
            // Walks backwards so that removing an entry does not shift the entries not yet
            // checked.
            for (int i = paths.size() - 1; i >= 0; i--) {
                Path p = paths.get(i);
                if (p.atoms[0] == idx || p.atoms[p.atoms.length - 1] == idx) {
                    through.add(paths.remove(i));
                }
            }
            for (int i = 0; i < through.size(); i++) {
                for (int j = i + 1; j < through.size(); j++) {
                    Path p1 = through.get(i);
                    Path p2 = through.get(j);
                    int e1 = p1.otherEnd(idx);
                    int e2 = p2.otherEnd(idx);
                    // The joined path shares idx, and a ring also shares its far end. Example:
                    // e-x-idx and idx-y-e, 3 atoms each, give the ring e, x, idx, y of 3 + 3 - 2 =
                    // 4 atoms.
                    int size = p1.atoms.length + p2.atoms.length - (e1 == e2 ? 2 : 1);
                    // Skips joins that are too long or that would pass an atom twice: shared inner
                    // atoms, or one path's far end among the other's inner atoms. These are not
                    // counted as steps.
                    if (size > maxRingSize || (p1.label != null && p2.label != null && p1.label.intersects(p2.label))
                            || (p1.label != null && p1.label.get(e2)) || (p2.label != null && p2.label.get(e1))) {
                        continue;
                    }
                    // A step is counted before the compatibility check, so rejected joins still
                    // use up the limit.
                    if (stepLimit > 0 && ++steps > stepLimit) {
                        limitReached = true;
                        break search;
                    }
                    // A ring also meets at e1, so the check is made there too, with idx as the far
                    // end of both paths.
                    if (!checkEdgeCompatibility(p1.label, p2.label, idx, e1, e2)
                            || (e1 == e2 && !checkEdgeCompatibility(p1.label, p2.label, e1, idx, idx))) {
                        continue;
                    }
                    // a1 runs from e1 to idx and a2 from idx on. The first atom of a2 is idx
                    // again, and for a ring its last atom is e1 again, so size leaves both out.
                    int[] a1 = p1.from(e1);
                    int[] a2 = p2.from(idx);
                    int[] joined = new int[size];
                    System.arraycopy(a1, 0, joined, 0, a1.length);
                    System.arraycopy(a2, 1, joined, a1.length, size - a1.length);
                    if (e1 != e2) {
                        // Only the inner atoms go in the label, so the two ends can still be
                        // joined at later steps.
                        BitSet label = new BitSet();
                        for (int k = 1; k < size - 1; k++) {
                            label.set(joined[k]);
                        }
                        // Both ends come after idx, and through was taken already, so this path is
                        // joined at a later step.
                        paths.add(new Path(joined, label));
                    } else if (!aromaticOnly || isAromatic(joined)) {
                        rings.add(joined);
                        if (maxRingCount > 0 && rings.size() >= maxRingCount) {
                            break search;
                        }
                    }
                }
            }
        }
        // When a limit is reached, the rings found so far are kept.
        ringIdxes = rings.toArray(new int[0][]);
    }

    public boolean calculationLimitReached() {
        return limitReached;
    }

    // the rings found: {aromatic, aliphatic}
    public int[][][] getAromaticAndAliphaticRings() {
        List<int[]> aromatic = new ArrayList<int[]>();
        List<int[]> aliphatic = new ArrayList<int[]>();
        for (int[] ring : ringIdxes) {
            (isAromatic(ring) ? aromatic : aliphatic).add(ring);
        }
        return new int[][][] {aromatic.toArray(new int[0][]), aliphatic.toArray(new int[0][])};
    }

    // whether each bond of the ring is aromatic
    protected boolean isAromatic(int[] ring) {
        MoleculeGraph g = getGraph();
        for (int j = 0; j < ring.length; j++) {
            // The modulo wraps from the last atom to the first, so the closing bond is checked
            // too. Type 4 is the aromatic type, as the importer sets it.
            MolAtom next = g.getAtom(ring[(j + 1) % ring.length]);
            if (g.getAtom(ring[j]).getBondTo(next).getType() != 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the two paths through the atom idx, to e1OtherIdx and e2OtherIdx, with the
     * given inner atoms (null for a plain bond), may be joined.
     */
    protected boolean checkEdgeCompatibility(BitSet labelN1, BitSet labelN2, int idx, int e1OtherIdx, int e2OtherIdx) {
        // Here every join is allowed; an override can reject a join before it is made.
        return true;
    }
}
