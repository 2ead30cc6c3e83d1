package beldetia.enumeration.homology;

public class HomologyUtil {

    public static boolean isHomology(String alias) {
        // True only for an exact, case-sensitive alias of a group.
        return HomologyGroup.get(alias) != null;
    }

    // whether the alias names a group that stands for single atoms
    public static boolean isAtomicHomology(String alias) {
        HomologyGroup g = HomologyGroup.get(alias);
        return g != null && g.isAtomic();
    }
}
