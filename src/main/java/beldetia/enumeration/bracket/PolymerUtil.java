package beldetia.enumeration.bracket;

import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

public class PolymerUtil {

    // true for a polymer repeating unit ("n"), false for one with a repetition range ("1-3")
    public static boolean isPolymerSgroup(Sgroup g) {
        // A subscript of only digits, commas and hyphens counts as a range. An empty subscript
        // does not match, so it counts as a polymer.
        return g instanceof RepeatingUnitSgroup && !((RepeatingUnitSgroup) g).getSubscript().matches("[\\d,-]+");
    }
}
