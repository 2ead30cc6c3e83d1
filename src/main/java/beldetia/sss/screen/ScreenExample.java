/*
 * Joins the arguments with newlines so that one importer yields one molecule per read. Query mode
 * is switched on for the first read only. A target passes when its fingerprint sets every bit that
 * the query's does.
 */
package beldetia.sss.screen;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a SMARTS query and SMILES targets from the arguments, prints each one's
 * fingerprint as its set bit numbers, and says for each target whether it passes the screen.
 */
public class ScreenExample {

    public static void main(String[] args) throws IOException {
        String text = String.join("\n", args);
        try (MolImporter importer = new MolImporter(
                new MolInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))))) {
            importer.setQueryMode(true);
            byte[] query = print("query " + args[0], importer.read());
            importer.setQueryMode(false);
            for (int i = 1; i < args.length; i++) {
                byte[] target = print("target " + args[i], importer.read());
                boolean passes = true;
                for (int j = 0; j < query.length; j++) {
                    // Per byte, query bits missing from the target survive the mask: query 0x60
                    // with target 0x40 leaves 0x20, so the target is screened out.
                    passes &= (query[j] & ~target[j]) == 0;
                }
                System.out.println("  " + (passes ? "passes the screen" : "screened out"));
            }
        }
    }

    private static byte[] print(String title, Molecule m) {
        byte[] fp = ScreenMol.fingerprint(m, 64, 6, 2, 0, true);
        StringBuilder bits = new StringBuilder(title + ":");
        for (int bit = 0; bit < fp.length * 8; bit++) {
            // Bits count from the high bit of each byte: bit 0 is 0x80 of byte 0, and bit 9 is
            // 0x40 of byte 1.
            if ((fp[bit / 8] & (1 << (7 - bit % 8))) != 0) {
                bits.append(' ').append(bit);
            }
        }
        System.out.println(bits);
        return fp;
    }
}
