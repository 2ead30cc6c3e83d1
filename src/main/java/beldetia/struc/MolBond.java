package beldetia.struc;

/**
 * A bond between two atoms. Its type (0 any, 1 single, 2 double, 3 triple,
 * 4 aromatic, 9 coordinate) lives in the low 4 bits of the flags.
 */
public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    /**
     * Bits above the low 4 are kept through setFlags and copy, and getType ignores them.
     */
    private int flags;
    private int setSeq;

    public MolBond(MolAtom atom1, MolAtom atom2, int flags) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = flags;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public int getType() {
        // For example, flags 0x12 gives type 2.
        return flags & 15;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int setSeq) {
        this.setSeq = setSeq;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        // Returns atom1 for any atom other than atom1, even one that is not on this bond.
        return atom == atom1 ? atom2 : atom1;
    }

    // a copy of this bond between the given atoms
    MolBond copy(MolAtom a1, MolAtom a2) {
        // Keeps both the flags and setSeq, so the copy keeps its type.
        MolBond c = new MolBond(a1, a2, flags);
        c.setSeq = setSeq;
        return c;
    }
}
