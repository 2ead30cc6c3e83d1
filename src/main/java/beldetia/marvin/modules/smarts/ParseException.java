/*
 * Carries the message of a SMARTS atom expression that cannot be parsed.
 */
package beldetia.marvin.modules.smarts;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
