package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom of a {@link MoleculeGraph}. Atomic numbers 1..117 are elements, numbers
 * above are query kinds: 128 atom list, 129 NOT list, 130 any atom, 136 alias atom.
 */
public class MolAtom implements Cloneable {

    private int atno;
    /**
     * Kept in step with the graph's bond list by MoleculeGraph.add and removeBond; change it only
     * through them.
     */
    private List<MolBond> bonds = new ArrayList<MolBond>();
    /**
     * Set by MoleculeGraph.add and cleared by copy; package-private so the graph can set it.
     */
    MoleculeGraph parent;
    private String aliasstr;
    private int[] list;
    private String queryString;
    private boolean linkNode;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * i runs from 0 to getBondCount() - 1, in the same order as getBond.
     */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    // the bond between this atom and the given one, null if there is none
    public MolBond getBondTo(MolAtom atom) {
        for (MolBond b : bonds) {
            // Compared by identity. If two bonds join the same pair, the first one added is
            // returned.
            if (b.getOtherAtom(this) == atom) {
                return b;
            }
        }
        return null;
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    // the atomic numbers of an atom list (128) or NOT list (129)
    public int[] getList() {
        return list;
    }

    public void setList(int[] list) {
        this.list = list;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public boolean isLinkNode() {
        return linkNode;
    }

    public void setLinkNode(boolean linkNode) {
        this.linkNode = linkNode;
    }

    /**
     * The live list, not a copy: MoleculeGraph adds and removes bonds through it.
     */
    List<MolBond> bonds() {
        return bonds;
    }

    // a copy of this atom without bonds and parent
    MolAtom copy() {
        try {
            // The shallow clone shares aliasstr, queryString and the int[] list with this atom;
            // only bonds and parent are replaced.
            MolAtom c = (MolAtom) super.clone();
            c.bonds = new ArrayList<MolBond>();
            c.parent = null;
            return c;
        } catch (CloneNotSupportedException e) {
            // MolAtom implements Cloneable, so this cannot be reached.
            throw new AssertionError(e);
        }
    }
}
