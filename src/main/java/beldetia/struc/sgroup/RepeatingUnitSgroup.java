package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * A repeating unit: a polymer ("n") or a unit repeated a number of times in a range ("1-3").
 */
public class RepeatingUnitSgroup extends Sgroup {

    /**
     * Kept as given. The tests show that a range such as "1-3" is left out of the exploratory bits
     * and that "n" is kept.
     */
    private final String subscript;

    public RepeatingUnitSgroup(String subscript, MolAtom... atoms) {
        super(atoms);
        this.subscript = subscript;
    }

    public String getSubscript() {
        return subscript;
    }
}
