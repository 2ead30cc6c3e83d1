package beldetia.sss.screen;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

// Test helpers: molecules read by MolImporter, the standard fingerprint, and bit containment.
final class Mols {

    static Molecule read(String text, boolean queryMode) {
        // Closed by try-with-resources. IOException is wrapped so the helpers can be used inside
        // expressions.
        try (MolImporter importer = new MolImporter(new MolInputStream(new ByteArrayInputStream(text.getBytes())))) {
            importer.setQueryMode(queryMode);
            // Only the first molecule of the text is read.
            return importer.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Molecule smiles(String text) {
        return read(text, false);
    }

    // the molecule read from the SMILES, built into the given (empty) molecule
    static <T extends Molecule> T build(T target, String text) {
        Molecule m = smiles(text);
        for (MolAtom a : m.getAtomArray()) {
            // Only the atomic number is carried over; alias, list and other atom fields are
            // dropped.
            target.add(new MolAtom(a.getAtno()));
        }
        for (MolBond b : m.getBondArray()) {
            // Bonds are rebuilt by atom index and keep their flags.
            target.add(new MolBond(target.getAtom(m.indexOf(b.getAtom1())), target.getAtom(m.indexOf(b.getAtom2())), b.getFlags()));
        }
        return target;
    }

    static byte[] fp(Molecule m) {
        // The standard settings that the tests compare against.
        return ScreenMol.fingerprint(m, 64, 6, 2, 0, true);
    }

    static byte[] fp(String smiles) {
        return fp(smiles(smiles));
    }

    // whether each bit of a is set in b
    static boolean within(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) {
            // Tests bits set in a but not in b. b must be at least as long as a.
            if ((a[i] & ~b[i]) != 0) {
                return false;
            }
        }
        return true;
    }
}
