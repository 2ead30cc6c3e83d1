package beldetia.formats;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input stream that a {@link MolImporter} reads molecules from.
 */
public class MolInputStream extends FilterInputStream {

    /**
     * Every read goes to the wrapped stream, and closing this stream closes that one too.
     */
    public MolInputStream(InputStream in) {
        super(in);
    }
}
