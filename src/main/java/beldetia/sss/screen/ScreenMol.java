/*
 * Builds a byte fingerprint of a molecule for screening by filling one byte array with path bits,
 * recursive-pattern bits and ring bits from separate generators; the path and ring generators
 * share one prime derived from the byte count. A ScreenMol is set up with a molecule (S-groups
 * expanded, multicenter-transformed, R-group root taken), optional atom indices for a partial
 * fingerprint, and rings given through setRings. getFingerprints then resets the array and runs
 * the generators. The static fingerprint methods do all of this in one call, finding rings
 * themselves and optionally aromatizing first.
 */
package beldetia.sss.screen;

import beldetia.core.calculations.FindAllRings;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphFindAllRings;
import beldetia.enumeration.supergraph.SupergraphPathFilter;
import beldetia.marvin.util.MulticenterTransform;
import beldetia.sss.screen.fpgenerators.GeneratorUtil;
import beldetia.sss.screen.fpgenerators.PathGenerator;
import beldetia.sss.screen.fpgenerators.RecursiveSmartsGenerator;
import beldetia.sss.screen.fpgenerators.RingGenerator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;

public final class ScreenMol{
    
    /**
     * Largest ring size handed to the ring search in the static fingerprint method.
     */
    public static final int MAX_RING_SIZE_FOR_FP = 14;
        
    /**
     * The molecule as given, after S-group expansion; used for the Supergraph check and by the
     * ring generators.
     */
    private MoleculeGraph mol;
    
    /**
     * The graph the path and recursive generators walk: the R-group root when the molecule is an
     * RgMolecule, otherwise the same object as mol.
     */
    private MoleculeGraph graph;
    
    /**
     * Selects the ring-search step bound in the static fingerprint method: no limit passes 0, the
     * other two pass 180, and only target mode turns a reached limit into an all-ones result.
     */
    enum CalculationLimitMode {
    
        NO_CALCULATION_LIMIT,
        CALCULATION_LIMIT_QUERY_MODE,
        CALCULATION_LIMIT_TARGET_MODE;
    
    };
    
    /**
     * Set only when at least one given index lies inside the atom range; atomIndexSet and atomSet
     * then name the atoms the generators are restricted to.
     */
    private boolean partialFP = false;
    private BitSet atomIndexSet = null;
    private HashSet<MolAtom> atomSet = null;
        
    /**
     * Replaced with a fresh array on each getFingerprints call, so arrays returned earlier are not
     * overwritten.
     */
    private byte[] fingerprint;
    public static final int MAX_CHAIN_LENGTH = 100;
    private final int numberOfBytes;
    private final int prim;
    private int offset;

    private int[][] nonaromrings;
    private int[][] aromrings; 
    
    private PathFilter filter = null;
    
    private boolean debug = false;
    
    /**
     * Flag values for the standardBitsNeeded and exploratoryBitsNeeded parameters, so the public
     * entry points ask for standard bits only.
     */
    private static final boolean
        STANDARD_MODE = true,
        EXPLORATORY_MODE = false;
            
    public ScreenMol(Molecule m, int numberOfBytes){
        this(m, numberOfBytes, null);
    }
        
    /**
     * Order matters: graph must be set before fillPartialSets reads its atom count, and mol before
     * setSupergraphFilter checks its type.
     */
    public ScreenMol(Molecule m, int numberOfBytes, int[] aidxs){
        this(numberOfBytes);
        expandSGroupsAndSet(m);
        if (aidxs != null) {
            fillPartialSets(graph, aidxs);
        }
        setSupergraphFilter();
    }
    
    private void setSupergraphFilter() {
        if (mol instanceof Supergraph) {
            setPathFilter(new SupergraphPathFilter((Supergraph)mol));
        }
    }
    
    private final void expandSGroupsAndSet(Molecule m) {
        // Expands the caller's molecule in place; getRootIfNeeded then transforms it in place too.
        m.expandSgroups();
        graph = getRootIfNeeded(m);
        mol = m;
    }
    
    private final void fillPartialSets(MoleculeGraph graph, int[] aidxs) {
        int ac = graph.getAtomCount();
        atomIndexSet = new BitSet(ac);
        for (int i = 0; i < aidxs.length; i++) {
            int idx = aidxs[i];
            // Out-of-range indices are skipped silently; if none is in range, partialFP stays
            // false while atomIndexSet exists but is empty.
            if (idx >= 0 && idx < ac) {
                atomIndexSet.set(idx);
                partialFP = true;
            }
        }
        fillAtomSet(graph, atomIndexSet);
    }
    
    private final void fillAtomSet(MoleculeGraph graph, BitSet atomIndexSet) {
        atomSet = new HashSet<MolAtom>();
        // Maps indices to the atom objects of the given graph; length() ends after the highest set
        // bit, e.g. bits {2, 5} visit 0 to 5.
        for (int idx = 0; idx < atomIndexSet.length(); idx++) {
            if (atomIndexSet.get(idx)) {
                atomSet.add(graph.getAtom(idx));
            }
        }
    }
        
    // creates a ScreenMol without molecule for the given fingerprint size in bytes
    public ScreenMol(int numberOfBytes) {
        if (debug) {
            System.out.println("Number of bytes: " + numberOfBytes);
        }
        this.numberOfBytes = numberOfBytes;
        // E.g. 64 bytes gives 512 bits and the prime 509.
        prim = Primes.findPrim(numberOfBytes * 8);
        offset = 0;
        partialFP = false; //to true via partial constructor
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    public final byte[] getFingerprint(int numberOfEdges, int numberOfOnes) {
        return getFingerprint(numberOfEdges, numberOfOnes, STANDARD_MODE, EXPLORATORY_MODE);
    }
    
    // Return the fingerprint for the mol, ring bits included
    private final byte[] getFingerprint(
            int numberOfEdges, int numberOfOnes, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        return getFingerprints(numberOfEdges, numberOfOnes, standardBitsNeeded, exploratoryBitsNeeded)[1];
    }
    
    public final byte[][] getFingerprints(int numberOfEdges, int numberOfOnes) {
        return getFingerprints(numberOfEdges, numberOfOnes, STANDARD_MODE, EXPLORATORY_MODE);
    }
    
    /**
     * returns with 2 fps, the first is without the ringFP type computations 
     */
    private final byte[][] getFingerprints(
            int numberOfEdges, int numberOfOnes, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        if (debug) {
            System.out.println("Mol to process: " + ScreenMolDebug.exportMol((Molecule)mol));
        }
        
        // reset fingerprint
        resetFingerprint();
        
        if (standardBitsNeeded) {
            // Standard path bits over the root graph, restricted to atomSet when partial.
            PathGenerator pg = new PathGenerator(partialFP, filter, atomSet, 0, false);
            pg.addPathInfo(fingerprint, graph, numberOfEdges, numberOfOnes, prim);
                        
            RecursiveSmartsGenerator rsg = new RecursiveSmartsGenerator(numberOfOnes, numberOfEdges);
            rsg.addRecursiveFp(graph, fingerprint);
        }
        
        if (exploratoryBitsNeeded) {
            if (debug) {
                System.out.println("***************** No-atom-info, path fingerprint part");
            }
            // Exploratory bits come from copies of graph with atom or bond information removed;
            // each copy needs the partial atom set and the filter rebuilt for its own atoms.
            MoleculeGraph noAtomInfoGraph = GeneratorUtil.getNoAtomInfoMolecule(graph);
            adjustPartialAndFilterSettings(noAtomInfoGraph);
            PathGenerator pg1 = new PathGenerator(partialFP, filter, atomSet, offset, true);
            pg1.addPathInfo(fingerprint, noAtomInfoGraph, numberOfEdges, numberOfOnes, prim);
            
            if (debug) {
                System.out.println("***************** No-bond-info, path fingerprint part");
            }
            MoleculeGraph noBondInfoGraph = GeneratorUtil.getNoBondInfoMolecule(graph);
            adjustPartialAndFilterSettings(noBondInfoGraph);
            PathGenerator pg2 = new PathGenerator(partialFP, filter, atomSet, offset, true);
            pg2.addPathInfo(fingerprint, noBondInfoGraph, numberOfEdges, numberOfOnes, prim);
        }
        
        // Snapshot of the path and recursive bits before any ring bits, returned as the first
        // fingerprint.
        byte[] ringlessFP = new byte[fingerprint.length];
        System.arraycopy(fingerprint, 0, ringlessFP, 0, fingerprint.length);

        if (standardBitsNeeded) {
            RingGenerator rg = new RingGenerator((Molecule)mol, partialFP, atomIndexSet, offset);
            // Uses the rings stored by setRings, as atom indices of mol; they stay null unless
            // setRings was called.
            rg.ringcalculation(fingerprint, aromrings, nonaromrings, prim);
        }
        
        if (exploratoryBitsNeeded) {
        
            // Calculation of ring atomInfo absence	
            if (debug) {
                System.out.println("***************** No-atom-info, ring fingerprint part");
            }
            // Built from mol rather than graph, because RingGenerator takes a Molecule and the
            // stored rings index mol's atoms.
            MoleculeGraph modifiedMolGraph = GeneratorUtil.getNoAtomInfoMolecule(mol);
            adjustPartialAndFilterSettings(modifiedMolGraph);
            RingGenerator rg1 = new RingGenerator((Molecule)modifiedMolGraph, partialFP, atomIndexSet, offset);
            rg1.ringcalculation(fingerprint, aromrings, nonaromrings, prim);
        }
                
        // Index 0 holds the ring-less bits; index 1 holds the full fingerprint that getFingerprint
        // returns.
        byte[][] result = new byte[2][];
        result[0] = ringlessFP;
        result[1] = fingerprint;
        return result;
    }

    private final void resetFingerprint() {
        fingerprint = new byte[numberOfBytes];
    }

    /**
     * Rebuilds atomSet from the same indices against the modified graph, whose atoms are different
     * objects; a set filter is replaced by one bound to that graph and stays in the field, and the
     * cast requires that graph to be a Supergraph.
     */
    private void adjustPartialAndFilterSettings(MoleculeGraph modifiedMolGraph) {
        if (partialFP) {
            fillAtomSet(modifiedMolGraph, atomIndexSet);
        }
        if (filter != null) {
            setPathFilter(new SupergraphPathFilter((Supergraph)modifiedMolGraph));
        }
    }

    // Gives the big prim which is used during the fp generation
    public final int retPrim() {
        return prim;
    }

    //sets a new mol to the object
    public final void setMol(Molecule m) {
        // The partial atom sets and the path filter from construction are not rebuilt here.
        expandSGroupsAndSet(m);
    }

    // Set the rings manually.
    public final void setRings(int[][] nr, int[][] ar) {
        // Stored as given: nr holds the non-aromatic rings and ar the aromatic ones.
        nonaromrings = nr;
        aromrings    = ar;
    }

    public final void setPathFilter(PathFilter filter) {
        this.filter = filter;
    }

    //Returns the byte[] fp of the mol, computed with the given numberOfBytes, numberOfEdges, numberOfOnes
    public static final byte[] fingerprint(Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings) {
        return fingerprint(m, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, STANDARD_MODE, EXPLORATORY_MODE);
    }

    //Returns the byte[] fp of the mol, computed with the given numberOfBytes, numberOfEdges, numberOfOnes
    static final byte[] fingerprint(Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes,
            int aromatization, boolean calcWithRings, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        return fingerprint(m, null, 
                numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, standardBitsNeeded, exploratoryBitsNeeded, CalculationLimitMode.NO_CALCULATION_LIMIT);
    }
    
    /**
     * Computes the fingerprint of the mol, optionally restricted to the atoms in aidxs.
     * With a calculation limit the ring search is bounded; if the limit is reached in
     * target mode, a fingerprint with all bits set is returned.
     */
    static final byte[] fingerprint(Molecule m, int[] aidxs, 
            int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings, boolean standardBitsNeeded, boolean exploratoryBitsNeeded, CalculationLimitMode calculationLimitMode) {

        // Built before aromatization, so S-group expansion and the multicenter transform run on
        // the unaromatized molecule.
        ScreenMol screen = new ScreenMol(m, numberOfBytes, aidxs);

        // Aromatization modes 1 and 2 force a ring search; any other value leaves m and
        // calcWithRings unchanged.
        if (aromatization == 1) {
            m.aromatize(1);
            calcWithRings = true;
        } else if (aromatization == 2) {
            m.aromatize(2);
            calcWithRings = true;
        }

        if (calcWithRings) {
            FindAllRings allRingsSearcher = new SupergraphFindAllRings();
            allRingsSearcher.setGraph(m);
            // Searches m for rings of up to 14 atoms; the last argument is the step limit, 180 in
            // either limit mode and 0 otherwise.
            allRingsSearcher.startRingSearch(MAX_RING_SIZE_FOR_FP, false, 0, calculationLimitMode != CalculationLimitMode.NO_CALCULATION_LIMIT ? 180 : 0);
            boolean isRingSearchStepLimitReached = allRingsSearcher.calculationLimitReached();

            if (!isRingSearchStepLimitReached) {
                // r[0] holds the aromatic rings and r[1] the aliphatic ones, swapped here to match
                // the setRings order.
                int[][][] r = allRingsSearcher.getAromaticAndAliphaticRings();
                screen.setRings(r[1], r[0]);
            } else if (calculationLimitMode == CalculationLimitMode.CALCULATION_LIMIT_TARGET_MODE) {
                byte[] res = new byte[numberOfBytes];
                Arrays.fill(res, (byte) -1);
                return res;
            }
        }
        return screen.getFingerprint(numberOfEdges, numberOfOnes, standardBitsNeeded, exploratoryBitsNeeded);
    }
 
    /**
     * applies the multicenter transformation to molecules and returns the root
     * of an RgMolecule, else the molecule itself. 
     */
    private final MoleculeGraph getRootIfNeeded(MoleculeGraph mol) {
        // Applied in place and not restored, so the caller's molecule keeps the transformed form.
        if (mol instanceof Molecule) {
            MulticenterTransform.transformWithoutRestore((Molecule)mol);
        }
        if (mol instanceof RgMolecule) {
            return ((RgMolecule)mol).getRoot();
        } else {
            return mol;
        }
    }

}
