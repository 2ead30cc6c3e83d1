/*
 * Hashes the linear paths of atoms and bonds in a molecule into a fingerprint byte array by
 * walking depth-first from each atom. addPathInfo first marks the atoms to skip. The gWalk
 * overloads then take turns: the atom overload pushes the atom, sets bits from path sums and
 * branch patterns, and tries each bond not yet on the path. The bond overloads push the bond, may
 * retype it for a while under the filter's aromaticity rule, and recurse. The usedn and usedb
 * arrays form one shared path stack, so an instance can serve only one walk at a time.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.screen.PathFilter;
import beldetia.sss.screen.ScreenMolDebug;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.google.common.collect.Sets;

import java.util.Set;

public class PathGenerator extends BaseFpGenerator {

    // Stacks of the bonds and atoms of the path currently being walked.
    private MolBond usedb[] = new MolBond[MAX_CHAIN_LENGTH];
    /**
     * Both arrays hold MAX_CHAIN_LENGTH entries. A walk with numberOfEdges e pushes up to e+1
     * atoms, so e must stay below MAX_CHAIN_LENGTH or the push runs past the end.
     */
    private MolAtom usedn[] = new MolAtom[MAX_CHAIN_LENGTH];
    /**
     * Stack heights. Each push in gWalk is matched by a decrement on the way back, so both
     * counters return to their entry value after a call.
     */
    private int usedb_count = 0;
    private int  usedn_count = 0;

    /**
     * Rebuilt by fillUnusableAtoms at the start of each addPathInfo, and consulted only when
     * exploratoryMode is on.
     */
    private final Set<MolAtom> unusableAtoms;
    /**
     * Always true, so atoms with atomic number 1 never join a path and never count as branch
     * neighbours.
     */
    private static final boolean ignoreH = true;
    /**
     * May be null, in which case every next atom is accepted and every bond is walked with its own
     * type.
     */
    private final PathFilter filter;
    /**
     * Atoms whose paths may set bits when partialFP is on. Paths still run through atoms outside
     * the set.
     */
    private final Set<MolAtom> atomSet;

    /**
     * In this mode the atoms collected as unusable are skipped.
     */
    private final boolean exploratoryMode;

    /**
     * Return codes of calcLogArom and PathFilter.getLogicalAromaticity that choose how the bond
     * overload of gWalk walks the next bond.
     */
    private static final int AROM_ORIG = 0;
    private static final int AROM_ANY = 1;
    private static final int AROM_SAME = 2;
    private static final int AROM_IMPLIES_AROM = 3;
    private static final int NONAROM_IMPLIES_NONAROM = 4;
    private static final long BRANCH_THREE = 653;

    /**
     * partialFP and offset go to BaseFpGenerator. atomSet is read only when partialFP is on, and
     * filter may be null.
     */
    public PathGenerator(boolean partialFP, PathFilter filter, Set<MolAtom> atomSet, int offset, boolean exploratoryMode) {
        super(partialFP, offset);
        this.filter = filter;
        this.atomSet = atomSet;
        this.exploratoryMode = exploratoryMode;
        unusableAtoms = Sets.newHashSet();
    }

    /**
     * Walks from every atom in turn over up to numberOfEdges bonds, setting bits through setBit
     * with prime and offset. summa1 starts at 1 and summa2 at 0, and the stack counters are reset
     * before each start atom.
     */
    public final void addPathInfo(byte[] fingerprint, MoleculeGraph graph, int numberOfEdges, int numberOfOnes, int prime) {
        fillUnusableAtoms(graph);
        for (int i = 0; i < graph.getAtomCount(); i++ ) {
            usedn_count = 0;
            usedb_count = 0;
            gWalk(fingerprint, graph.getAtom(i), numberOfEdges, numberOfOnes, 1L, 0L, prime);
        }
    }

    /**
     * Collects the atoms of non-polymer repeating unit Sgroups with at most
     * four crossing bonds, and the link node atoms.
     * @param m
     */
    private void fillUnusableAtoms(MoleculeGraph m) {
        // Cleared first so that atoms from the previous molecule don't carry over.
        unusableAtoms.clear();
        // The cast throws ClassCastException unless the graph is a Molecule.
        for (Sgroup g : ((Molecule)m).getSgroupArray()) {
            if (!(g instanceof RepeatingUnitSgroup)
                    || PolymerUtil.isPolymerSgroup(g)) {
                continue;
            }
            // Groups with more than four crossing bonds stay usable.
            if (g.findCrossingBonds().length > 4) {
                continue;
            }
            for (MolAtom a : g.getAtomArray()) {
                unusableAtoms.add(a);
            }
        }
        for (MolAtom a : m.getAtomArray()) {
            if (a.isLinkNode()) {
                unusableAtoms.add(a);
            }
        }
    }

    private final void gWalk(byte[] fp, MolAtom node, int numberOfEdges, int numberOfOnes,
                             long summa1, long summa2, int prime) {
        // A set interrupt flag stops each further step before anything is pushed, so the walk
        // unwinds and the stacks stay balanced.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // The atom is pushed before the checks so that recurrency can compare it with earlier
        // atoms. The decrement at the end pops it whatever the outcome.
        usedn[usedn_count++] = node;
        // useNode rejects the atom by element, by the type of the bond it was reached by, as
        // hydrogen, or as unusable in exploratory mode. recurrency rejects an atom already on the
        // path, so a ring closure ends the path there without setting bits.
        if (useNode(node, (usedb_count > 0 ? usedb[usedb_count - 1] : null), ignoreH, unusableAtoms, exploratoryMode)
                && !recurrency(usedn, usedn_count)) {
            // For an unselected atom in partial mode no bits are set, and summa1 and summa2 pass
            // unchanged to the longer paths.
            if (shouldBitSetForNode(node)) {
                // summa1 is recomputed from the whole path. summa2 is instead advanced by the last
                // atom and bond only, building on the value handed down from the shorter path.
                summa1 = calcSumm1(usedn, usedn_count, usedb, usedb_count, debugFP);
                setBit(summa1, fp, prime, offset);
                if (numberOfOnes > 2) {
                    summa2 = calcSumm2(summa2);
                    setBit(summa2, fp, prime, offset);
                }
                addBranching(fp, numberOfEdges, numberOfOnes, summa1, summa2, prime);
                // With numberOfOnes above three, generateMoreBit adds numberOfOnes - 2 more bits,
                // so each path sets numberOfOnes path bits in all (5 gives 1 + 1 + 3), leaving
                // aside branch bits and collisions.
                if (numberOfOnes > 3) {
                    generateMoreBit(fp, numberOfOnes - 2, summa1, summa2, prime);
                }
            }
            // numberOfEdges counts the bonds still allowed. contains skips bonds already on the
            // path, which also stops the walk from stepping straight back over the bond just used.
            if (numberOfEdges > 0) {
                final int count = node.getBondCount();
                for (int i = 0; i < count; i++) {
                    final MolBond bond = node.getBond(i);
                    if (!contains(bond)) {
                        gWalk(fp, node, numberOfEdges, numberOfOnes, summa1, summa2, bond, prime);
                    }
                }
            }
        }
        usedn_count--;
    }

    /**
     * Branch bits come only when at least two ones and two edges are requested. summa2 joins as a
     * second seed only when gWalk computed it.
     */
    private void addBranching(byte[] fp, int numberOfEdges, int numberOfOnes, long summa1, long summa2, int prime) {
        if (numberOfOnes > 1 && numberOfEdges > 1) {
            long sums[];
            if (numberOfOnes > 2) {
                sums = new long[] {summa1, summa2};
            } else {
                sums = new long[] {summa1};
            }

            calcBranchingType(sums, fp, prime);
        }
    }

    private final void gWalk(byte[] fp, MolAtom node, int numberOfEdges, int numberOfOnes,
                             long summa1, long summa2, MolBond bond, int prime) {
        final MolAtom nextnode = bond.getOtherAtom(node);
        //Screening PathFilters should examine next atom at the time of fp gen.
        if (filter == null || filter.isCompatible(nextnode, usedn, usedn_count)) {
            // The code decides whether the bond is walked as is, both as is and as type 4, or
            // forced to type 4, often depending on how the previous bond was walked.
            int logarom = calcLogArom(node, bond, nextnode);
            switch (logarom) {
                case AROM_ORIG:
                    gWalk(fp, bond, nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
                    break;
                case AROM_ANY:
                    gWalk(fp, bond, 4, bond.getType(), nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
                    break;
                case AROM_SAME:
                    handleAromSame(fp, numberOfEdges, numberOfOnes, summa1, summa2, bond, nextnode, prime);
                    break;
                case AROM_IMPLIES_AROM:
                    handleAromImpliesArom(fp, numberOfEdges, numberOfOnes, summa1, summa2, bond, nextnode, prime);
                    break;
                case NONAROM_IMPLIES_NONAROM:
                    handleNonaromImpliesNonarom(fp, numberOfEdges, numberOfOnes, summa1, summa2, bond, nextnode, prime);
                    break;
            }
        }
    }

    /**
     * Pushes the bond, walks on from the next atom with one bond fewer allowed, and pops the bond.
     */
    private final void gWalk(byte[] fp, MolBond edge, MolAtom node, int numberOfEdges, int numberOfOnes,
                             long summa1, long summa2, int prime) {
        usedb[usedb_count++] = edge;
        gWalk(fp, node, numberOfEdges - 1, numberOfOnes, summa1, summa2, prime);
        usedb_count--;
    }


    /**
     * Callers pass 4 as type1 and the bond's current type as type2, so the bond is left as it was
     * after the second walk. The 63 set sequence is the marker that the handle methods read on the
     * previous bond to tell which variant the path is in.
     */
    private final void gWalk(byte[] fp, MolBond bond, int type1, int type2, MolAtom node, int numberOfEdges,
                             int numberOfOnes, long summa1, long summa2, int prime) {
        usedb[usedb_count++] = bond;

        // walk once with type1 (marked with set 63), then once with type2 and the original set
        int set = bond.getSetSeq();
        mySetType(bond, type1);
        bond.setSetSeq(63);
        gWalk(fp, node, numberOfEdges - 1, numberOfOnes, summa1, summa2, prime);
        mySetType(bond, type2);
        bond.setSetSeq(set);
        gWalk(fp, node, numberOfEdges - 1, numberOfOnes, summa1, summa2, prime);
        usedb_count--;
    }

    /**
     * If the previous bond is in its marked type-4 variant, this bond is tried both ways;
     * otherwise it is walked only with its own type. usedb_count is at least one here, because the
     * filter returns these codes only once the path has two atoms.
     */
    private final void handleNonaromImpliesNonarom(byte[] fp, int numberOfEdges, int numberOfOnes,
            long summa1, long summa2, MolBond bond, MolAtom nextnode, int prime) {
        MolBond pbond = usedb[usedb_count - 1];
        if (pbond.getSetSeq() == 63) {
            gWalk(fp, bond, 4, bond.getType(), nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
        } else {
            gWalk(fp, bond, nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
        }
    }

    /**
     * If the previous bond is marked, this bond is forced to type 4 with the 63 marker for a
     * single walk and then restored. Otherwise it is tried both ways.
     */
    private final void handleAromImpliesArom(byte[] fp, int numberOfEdges, int numberOfOnes, long summa1,
            long summa2, MolBond bond, MolAtom nextnode, int prime) {
        MolBond pbond = usedb[usedb_count - 1];
        if (pbond.getSetSeq() == 63) {
            int type = bond.getType();
            int set = bond.getSetSeq();
            mySetType(bond, 4);
            bond.setSetSeq(63);
            gWalk(fp, bond, nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
            mySetType(bond, type);
            bond.setSetSeq(set);
        } else {
            gWalk(fp, bond, 4, bond.getType(), nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
        }
    }

    /**
     * Behaves like handleAromImpliesArom when the previous bond is marked; otherwise the bond
     * keeps its own type for one walk. type stays -1 when nothing was changed, which tells the
     * code below whether to restore.
     */
    private final void handleAromSame(byte[] fp, int numberOfEdges, int numberOfOnes, long summa1, long summa2, MolBond bond, MolAtom nextnode, int prime) {
        MolBond pbond = usedb[usedb_count - 1];
        int type = -1;
        int set = -1;
        if (pbond.getSetSeq() == 63) {
            type = bond.getType();
            set = bond.getSetSeq();
            mySetType(bond, 4);
            bond.setSetSeq(63);
        }
        gWalk(fp, bond, nextnode, numberOfEdges, numberOfOnes, summa1, summa2, prime);
        if (type != -1) {
            mySetType(bond, type);
            bond.setSetSeq(set);
        }
    }

    private final boolean shouldBitSetForNode(final MolAtom node) {
        // In full mode every accepted atom sets bits; in partial mode only atoms in atomSet do.
        return !partialFP || isSelected(node);
    }

    private final boolean isSelected(final MolAtom node) {
        return atomSet.contains(node);
    }

    /**
     * bond is the bond the atom was reached by, or null for a start atom or a branch check without
     * a path bond.
     */
    private static final boolean useNode(final MolAtom node, final MolBond bond, final boolean ignoreH,
                                  Set<MolAtom> unusableAtoms, boolean exploratoryMode) {
        return checkAny(node, bond) && (!ignoreH || node.getAtno() != 1)
                && (!exploratoryMode || isUseable(node, unusableAtoms));
    }

    private static final boolean isUseable(final MolAtom node,
            Set<MolAtom> unusableAtoms) {
        return !unusableAtoms.contains(node);
    }

    private static final boolean checkAny(final MolAtom atom, final MolBond bond) {
        final int atno = atom.getAtno();
        // Atomic numbers outside 1..ELEMENT_COUNT-1 are rejected, and so are bond types outside
        // 1..4.
        if (atno < ELEMENT_COUNT && atno >= 1) {
            if (bond == null) {
                return true;
            }
            final int bondtype = bond.getType();
            if (bondtype <= 4 && bondtype >= 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Scans backwards from the second-to-last atom for the same object as the last one, comparing
     * identity rather than equality.
     */
    private static final boolean recurrency(final MolAtom[] nodelist, final int l) {
        final MolAtom r = nodelist[l - 1];
        for (int i = l - 2; i >= 0; i--) {
            final MolAtom n = nodelist[i];
            if (n == r) {
                return true;
            }
        }
        return false;
    }

    private static final long calcSumm1(MolAtom usedn[], int usedn_count,
            MolBond usedb[], int usedb_count,  boolean debugFP) {
        long sum = 0;
        if (debugFP) {
            ScreenMolDebug.printDebugMol(usedn_count, usedn, usedb_count, usedb);
        }
        // At most MAX_CHAIN_LENGTH - 1 atoms and MAX_CHAIN_LENGTH bonds are counted.
        int nSize = usedn_count >= MAX_CHAIN_LENGTH ? MAX_CHAIN_LENGTH - 1 : usedn_count;

        for (int i = 0; i < nSize; i++) {
            MolAtom a = usedn[i];
            // Weights are mirrored so that a path and its reverse sum alike: four atoms get
            // positions 0,1,1,0 and three get 0,1,0. Since each path is walked from both ends,
            // both walks yield the same summa1.
            int pos = (i < (nSize + 1) / 2) ? i : nSize - 1 - i;
            int number = a.getAtno();
            sum += (long) (RND1[pos] * FACTOR[number]);
        }

        int bSize = usedb_count > MAX_CHAIN_LENGTH ? MAX_CHAIN_LENGTH : usedb_count;

        for (int i = 0; i < bSize; i++) {
            MolBond b = usedb[i];
            int pos = (i < (bSize + 1) / 2) ? i : bSize - 1 - i;
            int t = b.getType();
            sum += (long) (RND1[pos] * BONDFACTOR[t]);
        }

        return sum;
    }

    /**
     * Position weights from RND are not mirrored here, so unlike summa1 the result depends on the
     * direction of the walk.
     */
    private final long calcSumm2(long sum2) {
        /*
         * Calculate the last bond and last atom contribution.
         */
        int nSizeMinusOne = (usedn_count - 1) >= MAX_CHAIN_LENGTH ? MAX_CHAIN_LENGTH - 1 : (usedn_count - 1);
        MolAtom atom = usedn[nSizeMinusOne];
        int number = atom.getAtno();
        number = number >= ELEMENT_COUNT ? 0 : number;
        sum2 += (long) (RND[nSizeMinusOne] * FACTOR[number]);

        int bSize = usedb_count > MAX_CHAIN_LENGTH ? MAX_CHAIN_LENGTH : usedb_count;

        if (bSize > 0) {
            MolBond bond = usedb[bSize - 1];
            number = bond.getType();
            sum2 += (long) (RND[bSize - 1] * BONDFACTOR[number]);
        }
        return sum2;
    }

    /**
     * Hashes the branch pattern at the last atom of the path. This needs at least two atoms on the
     * path and a last atom with three or more bonds.
     */
    private final void calcBranchingType(long[] sums, byte[] fp, int prim) {
        if (usedn_count - 2 < 0) {
            return;
        }
        final MolAtom center = usedn[usedn_count - 1];
        final int centerAtomBondCount = center.getBondCount();
        if (centerAtomBondCount < 3) {
            return;
        }

        MolAtom previousAtom = usedn[usedn_count - 2];
        int previousNodeIndex = -1;

        for (int i = 0; i < centerAtomBondCount; i++) {
            if (center.getLigand(i) == previousAtom) {
                previousNodeIndex = i;
                break;
            }
        }

        // Nothing is set if the previous atom is not among the center's ligands.
        if (previousNodeIndex < 0) {
            return;
        }


        int centerAtomNumber = center.getAtno();

        centerAtomNumber = centerAtomNumber >= ELEMENT_COUNT ? 0 : centerAtomNumber;
        int previousAtomNumber = previousAtom.getAtno();
        previousAtomNumber = previousAtomNumber >= ELEMENT_COUNT ? 0 : previousAtomNumber;

        final int bondType = usedb[usedb_count - 1].getType();

        final int sumLength = sums.length;
        final long[] fixedFactors = new long[sumLength];
        for (int i = 0; i < sumLength; i++) {
            // For a one-bond path the seed is 1, so branch bits there depend only on the two
            // atoms, their bond and the side neighbours, not on the path sums.
            long sum = usedn_count == 2 ? 1 : sums[i];
            fixedFactors[i] = sum * BRANCH_THREE * FACTOR[centerAtomNumber] * FACTOR[previousAtomNumber] *
                    BONDFACTOR[bondType];
        }

        setBranchingBits(fp, prim, center, centerAtomBondCount, previousNodeIndex, sumLength, fixedFactors);
    }

    /**
     * Forms each unordered pair of the center's other neighbours; starting at i = 1 skips
     * previousNodeIndex itself. With four bonds and the previous atom at index 2, the first
     * neighbours run 3, 0, 1 and the pairs are (3,0), (3,1) and (0,1). Each usable pair sets one
     * bit per seed. Neighbours already on the path are not excluded.
     */
    private void setBranchingBits(byte[] fp, int prim, final MolAtom center, final int centerAtomBondCount,
            int previousNodeIndex, final int sumLength, final long[] fixedFactors) {
        for (int i = 1; i < centerAtomBondCount; i++) {
            int firstIndex = (i + previousNodeIndex) % centerAtomBondCount;
            final MolAtom firstNode = center.getLigand(firstIndex);
            final MolBond firstBond = center.getBond(firstIndex);
            if (useNode(firstNode, firstBond, ignoreH, unusableAtoms, exploratoryMode)) {
                int firstAtomicNumber = firstNode.getAtno();
                firstAtomicNumber = firstAtomicNumber >= ELEMENT_COUNT ? 0 : firstAtomicNumber;
                int firstBondType = firstBond.getType();
                for (int j = i + 1; j < centerAtomBondCount; j++) {
                    int secondIndex = (j + previousNodeIndex) % centerAtomBondCount;
                    final MolAtom secondNode = center.getLigand(secondIndex);
                    final MolBond secondBond = center.getBond(secondIndex);
                    if (useNode(secondNode, secondBond, ignoreH, unusableAtoms, exploratoryMode)) {
                        int secondAtomicNumber = secondNode.getAtno();
                        secondAtomicNumber = secondAtomicNumber >= ELEMENT_COUNT ? 0 : secondAtomicNumber;
                        int secondBondType = secondBond.getType();

                        for (int k = 0; k < sumLength; k++) {
                            final long summa = fixedFactors[k] * FACTOR[firstAtomicNumber] * FACTOR[secondAtomicNumber] *
                                    BONDFACTOR[firstBondType] * BONDFACTOR[secondBondType];
                            setBit(summa, fp, prim, offset);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets additional bits from pseudo-random sequences seeded with the path sums.
     */
    private final void generateMoreBit(byte[] fp, int numberOfOnes, long sum1, long sum2, int prime) {
        long random, random2;
        if (numberOfOnes > 0) {
                random = sum1;
                random2 = sum2;
                for (int i = 0; i < (numberOfOnes + 1) / 2; i++) {
                    setBit(random, fp, prime, offset);
                    // Each next value is a linear congruential step from the previous one,
                    // wrapping on long overflow.
                    random = randq1(random);
                }

                for (int i = 0; i < numberOfOnes / 2; i++) {
                    setBit(random2, fp, prime, offset);
                    random2 = randq1(random2);
                }
        }
    }

    /**
     * Linear identity scan of the bonds on the current path.
     */
    private final boolean contains(MolBond edge) {
        for (int x = 0; x < usedb_count; x++) {
            if (usedb[x] == edge) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a filter every bond is walked as is. From the start atom only ambiguous aromatic
     * bonds are tried both ways. Otherwise the filter judges from the previous atom and bond
     * together with the next atom and bond.
     */
    private final int calcLogArom(MolAtom node, MolBond bond, MolAtom nextnode) {
        final int logarom;
        if (filter == null) {
            logarom = AROM_ORIG;
        } else if (usedn_count < 2) { //path contains only 1 bond
            logarom = filter.isAmbiguousAromaticBond(bond) ? AROM_ANY : AROM_ORIG;
        } else {
            logarom = filter.getLogicalAromaticity(usedn[usedn_count - 2], //prev
                    node, nextnode, usedb[usedb_count - 1], bond);
        }
        if (debugFP) {
            ScreenMolDebug.printLogArom(logarom, usedn_count);
        }
        return logarom;
    }

    private static final long randq1(long seed) {
        return 1664525L * seed + 1013904223L;
    }

}
