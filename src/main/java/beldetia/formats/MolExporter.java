/*
 * Writes each connected part of a molecule in two passes over the same depth-first tree. First,
 * visit sorts the bonds into tree bonds (children) and ring closure bonds (closures). Then write
 * emits the atoms, ring numbers and branches in that tree's order. The maps and the bit set are
 * shared by both passes and hold one export's state, so exportToFormat makes a new exporter on
 * each call.
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes molecules as text; "cxsmarts" is SMARTS with no extension part, which
 * {@link MolImporter}'s query mode reads back to the same atoms and bonds.
 */
public class MolExporter {

    private final StringBuilder sb = new StringBuilder();
    // each atom's bonds to its children in a depth-first walk, and its ring closure bonds
    private final Map<MolAtom, List<MolBond>> children = new IdentityHashMap<MolAtom, List<MolBond>>();
    private final Map<MolAtom, List<MolBond>> closures = new IdentityHashMap<MolAtom, List<MolBond>>();
    private final Map<MolBond, Integer> ringNumbers = new IdentityHashMap<MolBond, Integer>();
    private final BitSet usedRingNumbers = new BitSet();

    /**
     * Any format name other than "cxsmarts" is an IOException. An atom already in children was
     * reached from an earlier start atom, so each part is started once and parts are joined by
     * '.'.
     */
    public static String exportToFormat(Molecule m, String format) throws IOException {
        if (!"cxsmarts".equals(format)) {
            throw new IOException("Unknown format: " + format);
        }
        MolExporter exporter = new MolExporter();
        for (MolAtom a : m.getAtomArray()) {
            if (!exporter.children.containsKey(a)) {
                if (exporter.sb.length() > 0) {
                    exporter.sb.append('.');
                }
                exporter.visit(a, null);
                exporter.write(a);
            }
        }
        return exporter.sb.toString();
    }

    private List<MolBond> closuresOf(MolAtom a) {
        return closures.computeIfAbsent(a, k -> new ArrayList<MolBond>());
    }

    /**
     * The atom is put into children before its bonds are examined, so a bond back to any atom
     * already entered becomes a ring closure instead of a recursion. That bond goes on both atoms'
     * closure lists, and the check on a's own list stops it being taken again when the ancestor
     * reaches it from its side.
     */
    private void visit(MolAtom a, MolBond from) {
        children.put(a, new ArrayList<MolBond>());
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            MolAtom other = a.getLigand(i);
            if (b == from || closuresOf(a).contains(b)) {
                continue;
            }
            if (children.containsKey(other)) {
                closuresOf(a).add(b);
                closuresOf(other).add(b);
            } else {
                children.get(a).add(b);
                visit(other, b);
            }
        }
    }

    private void write(MolAtom a) {
        String query = a.getQueryString();
        String symbol = PeriodicSystem.getSymbol(a.getAtno());
        if (query != null) {
            sb.append('[').append(query).append(']');
        } else if (symbol.equals("*") || " B C N O P S F Cl Br I ".contains(" " + symbol + " ")) {
            sb.append(symbol);
        } else {
            sb.append('[').append(symbol).append(']');
        }
        // The first end written opens the ring with the lowest free number from 1 and carries the
        // bond symbol. The second end writes the same number and frees it for reuse. Numbers from
        // 10 up get a '%' prefix, so 10 is written "%10".
        for (MolBond b : closuresOf(a)) {
            Integer number = ringNumbers.remove(b);
            if (number == null) {
                number = usedRingNumbers.nextClearBit(1);
                usedRingNumbers.set(number);
                ringNumbers.put(b, number);
                sb.append(bondSymbol(b));
            } else {
                usedRingNumbers.clear(number);
            }
            sb.append(number < 10 ? "" : "%").append(number);
        }
        List<MolBond> bonds = children.get(a);
        for (int i = 0; i < bonds.size(); i++) {
            // Every child but the last is a parenthesised branch and the last continues the chain:
            // children X, Y, Z over single bonds give "(-X)(-Y)-Z".
            boolean branch = i < bonds.size() - 1;
            sb.append(branch ? "(" : "").append(bondSymbol(bonds.get(i)));
            write(bonds.get(i).getOtherAtom(a));
            sb.append(branch ? ")" : "");
        }
    }

    private static char bondSymbol(MolBond b) {
        // Types 0 to 4 map by index to '~', '-', '=', '#', ':' and higher types fall back to '~';
        // every bond gets an explicit symbol.
        return b.getType() < 5 ? "~-=#:".charAt(b.getType()) : '~';
    }
}
