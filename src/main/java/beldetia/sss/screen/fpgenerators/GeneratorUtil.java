/*
 * Classifies query atoms for fingerprinting and builds simplified copies of a molecule graph.
 * canContainHydrogen decides whether an atom may match hydrogen, using its atomic number, atom
 * list, alias string or parsed recursive SMARTS query. isTopologyExclusion builds on it to pick
 * atoms that keep their identity, and getNoAtomInfoMolecule turns every other atom into carbon.
 * getNoBondInfoMolecule sets every bond type to 1, so only connectivity and atom data remain.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import com.google.common.primitives.Ints;

import java.io.StringReader;

public class GeneratorUtil {

    public static final boolean isTopologyExclusion(MolAtom ma) {
        final int atno = ma.getAtno();
        // Hydrogen-capable atoms are excluded first, so the atno 136 branch below only sees
        // aliases that canContainHydrogen rejected.
        if (canContainHydrogen(ma)) {
            return true;
        }
        if (atno == 130 ||
            atno == 134
            ) {
            return true;
        }

        // alias-based group atom
        if (atno == 136) {
            final String aliasStr = ma.getAliasstr();
            final HomologyGroup homologyGroup = HomologyGroup.get(aliasStr);
            if (homologyGroup == HomologyGroup.ANY_GROUP) {
                return true;
            }
            // An alias that resolves to a group is excluded unless HomologyUtil reports it as an
            // atomic homology; an alias with no group (null) falls through to false.
            final boolean hom = homologyGroup != null && !HomologyUtil.isAtomicHomology(aliasStr);
            if (hom) {
                return true;
            }
        }
        return false;
    }

    public static final boolean canContainHydrogen(final MolAtom ma) {
        final int atomicNumber = ma.getAtno();
        if (atomicNumber == 1) {
            return true;
        }
        if (atomicNumber == 133) {
            return true;
        } else if (atomicNumber == 128) {
            // For 128 the atom counts when its list holds 1; 129 uses the opposite test and counts
            // exactly when the list does not hold 1.
            return Ints.contains(ma.getList(), 1);
        } else if (atomicNumber == 129) {
            return !Ints.contains(ma.getList(), 1);
        } else if (atomicNumber == 136) {
            final String alias = ma.getAliasstr();
            final boolean isHomology = HomologyUtil.isHomology(alias);
            // A non-homology alias counts if it contains an H anywhere or is exactly G1.
            return !isHomology && (alias.contains("H") || "G1".equals(alias));
        } else {
            // When the atom has no query string, or the string fails to parse, the node passed on
            // is null.
            return RecursiveSmartsHydrogenRecogniser.canNodeBeHydrogen(getRecursiveSmartsNode(ma));
        }
    }

    public static final SimpleNode getRecursiveSmartsNode(MolAtom atom) {
        SimpleNode rootNodeRs = null;
        final String querystr = atom.getQueryString();
        if (querystr != null) {
            rootNodeRs = getRecursiveSmartsNode(querystr);
        }
        return rootNodeRs;
    }

    public static final SimpleNode getRecursiveSmartsNode(String querystr) {
        SimpleNode rootNodeRs = null;
        StringReader sr = new StringReader(querystr);
        SmartsAtomTreeParser parser = new SmartsAtomTreeParser(sr);
        try {
            rootNodeRs = parser.parseSmartsAtomExpression();
        } catch (ParseException px) {
        }
        return rootNodeRs;
    }

    public static MoleculeGraph getNoBondInfoMolecule(MoleculeGraph origMolGraph) {
        MoleculeGraph modifiedMolGraph = origMolGraph.clone();
        final MolBond bondArray[] = modifiedMolGraph.getBondArray();
        for (MolBond bond : bondArray) {
            // Only the low four type bits change, so bond orders vanish while the other flag bits
            // are kept.
            BaseFpGenerator.mySetType(bond, 1);
        }
        return modifiedMolGraph;
    }


    public static MoleculeGraph getNoAtomInfoMolecule(MoleculeGraph origMolGraph) {
        MoleculeGraph modifiedMolGraph = origMolGraph.clone();
        for (MolAtom ma : modifiedMolGraph.getAtomArray()) {
            // Excluded atoms keep their atomic number and all others become carbon (6), so the
            // fingerprint reflects graph shape rather than element.
            if (!GeneratorUtil.isTopologyExclusion(ma)) {
                ma.setAtno(6);
            }
        }
        return modifiedMolGraph;
    }
}
