package beldetia.enumeration.homology;

/**
 * The homology groups, each named by its alias: groups of several atoms, and atomic
 * ones that stand for single atoms.
 */
public enum HomologyGroup {

    /**
     * The second argument is whether the group stands for single atoms.
     */
    ANY_GROUP("Any", false),
    ALKYL("Alkyl", false),
    CYCLOALKYL("Cycloalkyl", false),
    ARYL("Aryl", false),
    HETEROARYL("Heteroaryl", false),
    HALOGEN("Halogen", true),
    METAL("Metal", true);

    private final String alias;
    private final boolean atomic;

    HomologyGroup(String alias, boolean atomic) {
        this.alias = alias;
        this.atomic = atomic;
    }

    public boolean isAtomic() {
        return atomic;
    }

    // the group named by the alias, null if it names none
    public static HomologyGroup get(String alias) {
        // A linear, case-sensitive match on the alias; a null alias matches no group.
        for (HomologyGroup g : values()) {
            if (g.alias.equals(alias)) {
                return g;
            }
        }
        return null;
    }
}
