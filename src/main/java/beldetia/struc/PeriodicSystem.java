package beldetia.struc;

import java.util.Arrays;
import java.util.List;

/**
 * The element symbols by atomic number, 1..117.
 */
public class PeriodicSystem {

    /**
     * "*" at index 0 makes each list index equal its atomic number; the last entry, Ts, is at 117.
     */
    private static final List<String> SYMBOLS = Arrays.asList((
            "* H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge"
            + " As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm"
            + " Eu Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U"
            + " Np Pu Am Cm Bk Cf Es Fm Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts").split(" "));

    // the element's symbol, "*" for a kind that is no element
    public static String getSymbol(int atno) {
        // Zero, negative numbers and the query kinds 128 and up all give "*".
        return atno > 0 && atno < SYMBOLS.size() ? SYMBOLS.get(atno) : "*";
    }

    // the atomic number of the element symbol, 0 if it names none
    public static int findAtomicNumber(String symbol) {
        // Matching is case-sensitive. An unknown symbol gives -1, which becomes 0, and so does
        // "*".
        return Math.max(SYMBOLS.indexOf(symbol), 0);
    }
}
