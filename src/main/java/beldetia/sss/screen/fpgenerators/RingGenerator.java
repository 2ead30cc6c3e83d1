package beldetia.sss.screen.fpgenerators;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * Sets a bit for each ring, from a hash of its atomic numbers and bond types in ring
 * order that is the same whatever atom and direction the ring is read from.
 */
public class RingGenerator extends BaseFpGenerator {

    private final Molecule mol;
    private final BitSet atomIndexSet;

    public RingGenerator(Molecule mol, boolean partialFP, BitSet atomIndexSet, int offset) {
        super(partialFP, offset);
        this.mol = mol;
        this.atomIndexSet = atomIndexSet;
    }

    public final void ringcalculation(byte[] fp, int[][] aromrings, int[][] nonaromrings, int prim) {
        for (int[][] rings : new int[][][] {aromrings, nonaromrings}) {
            // A null array of rings is passed over.
            if (rings == null) {
                continue;
            }
            for (int[] ring : rings) {
                // For a partial fingerprint, only rings that hold at least one selected atom
                // count.
                if (!partialFP || holdsSelectedAtom(ring)) {
                    setBit(ringHash(ring), fp, prim, offset);
                }
            }
        }
    }

    private boolean holdsSelectedAtom(int[] ring) {
        for (int idx : ring) {
            if (atomIndexSet.get(idx)) {
                return true;
            }
        }
        return false;
    }

    // the smallest of the hashes read from each atom in both directions
    private long ringHash(int[] ring) {
        int n = ring.length;
        long min = Long.MAX_VALUE;
        // Taking the smallest of all 2n readings makes the hash the same for any start atom and
        // direction.
        for (int start = 0; start < n; start++) {
            for (int dir = -1; dir <= 1; dir += 2) {
                long sum = 0;
                // Only the first MAX_CHAIN_LENGTH atoms of each reading count.
                for (int k = 0; k < n && k < MAX_CHAIN_LENGTH; k++) {
                    // floorMod keeps backward indices in range: with 3 atoms, start 0 and k 1
                    // going backwards give index 2.
                    MolAtom atom = mol.getAtom(ring[Math.floorMod(start + dir * k, n)]);
                    MolAtom next = mol.getAtom(ring[Math.floorMod(start + dir * (k + 1), n)]);
                    // Atomic numbers at or above ELEMENT_COUNT share slot 0.
                    int number = atom.getAtno() >= ELEMENT_COUNT ? 0 : atom.getAtno();
                    // The bond is the one to the next atom in the reading direction, so when the
                    // whole ring is read, the last term holds the closing bond. A long sum wraps
                    // on overflow and still comes out the same for the same ring.
                    sum += (long) RND1[k] * FACTOR[number] + (long) RND[k] * BONDFACTOR[atom.getBondTo(next).getType()];
                }
                min = Math.min(min, sum);
            }
        }
        return min;
    }
}
