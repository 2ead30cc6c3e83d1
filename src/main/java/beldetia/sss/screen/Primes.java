/*
 * Picks the prime that ScreenMol passes to its fingerprint generators, from the fingerprint size
 * in bits.
 */
package beldetia.sss.screen;

public class Primes {
    
    public static final int findPrim(int numberOfBits) {
        // Power-of-two sizes from 32 to 8192 get a fixed prime below the size without trial
        // division, e.g. 512 bits gives 509.
        switch (numberOfBits) {
            case 32:
                return 31;
            case 64:
                return 61;
            case 128:
                return 127;
            case 256:
                return 251;
            case 512:
                return 509;
            case 1024:
                return 1021;
            case 2048:
                return 2039;
            case 4096:
                return 4093;
            case 8192:
                return 8191;
            default:
                // largest prime below numberOfBits, at least 2
                while (--numberOfBits > 2) {
                    boolean pr = true;
                    for (int i = 2; i <= Math.sqrt(numberOfBits); i++) {
                        if (numberOfBits % i == 0) {
                            pr = false;
                            break;
                        }
                    }
                    if (pr) {
                        return numberOfBits;
                    }
                }
                return 2;
        }
    }
    
}
