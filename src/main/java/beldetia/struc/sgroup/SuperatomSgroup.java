package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A contracted abbreviation: while contracted, an alias atom stands for the group in the
 * molecule, and the group keeps its own atoms and bonds, bonded through its attachment atom.
 * {@link Molecule#expandSgroups()} puts the group in the alias atom's place.
 */
public class SuperatomSgroup extends Sgroup {

    private final Molecule group;
    private final MolAtom attachment;

    public SuperatomSgroup(MolAtom aliasAtom, Molecule group, MolAtom attachment) {
        // The alias atom is the only group atom, at index 0, where expandSgroups reads it.
        super(aliasAtom);
        this.group = group;
        // Must be an atom of group, because expandSgroups looks up its copy by identity. copy is
        // not overridden, so copies share group and attachment.
        this.attachment = attachment;
    }

    public Molecule getGroup() {
        return group;
    }

    public MolAtom getAttachment() {
        return attachment;
    }
}
