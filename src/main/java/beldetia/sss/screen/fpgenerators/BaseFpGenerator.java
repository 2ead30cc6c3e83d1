/*
 * Holds the shared tables and the bit-setting helper used by fingerprint generators: per-element
 * hash factors, per-bond-type factors and two runs of pseudo-random integers indexed by position
 * up to MAX_CHAIN_LENGTH. setBit folds any long hash into one bit inside a window of a byte-array
 * fingerprint, and mySetType rewrites a bond's type bits in place. The tables are filled once in
 * static initialisers, and this class never writes them afterwards.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.struc.MolBond;

import java.util.Arrays;

public class BaseFpGenerator {
    static boolean debugFP = false;

    static final boolean debug = false;

    // hash factors indexed by atomic number
    static final int ELEMENT_COUNT = 118; // elements up to atno 118
    /**
     * Indices 1 to 105 each get a distinct prime, the smallest being 43, so products of factors
     * keep different elements apart; index 0 and indices 106 to 117 get the neutral factor 1.
     */
    public static final int[] FACTOR = new int[ELEMENT_COUNT];

    static {
        FACTOR[0] = 1;
        Arrays.fill(FACTOR, 106, FACTOR.length, 1);
        FACTOR[6] = 43;
        FACTOR[1] = 47;
        FACTOR[8] = 53;
        FACTOR[7] = 59;
        FACTOR[16] = 61;
        FACTOR[17] = 67;
        FACTOR[9] = 71;
        FACTOR[35] = 73;
        FACTOR[15] = 79;
        FACTOR[53] = 83;
        FACTOR[14] = 89;
        FACTOR[5] = 97;
        FACTOR[33] = 101;
        FACTOR[50] = 103;
        FACTOR[78] = 107;
        FACTOR[34] = 109;
        FACTOR[27] = 113;
        FACTOR[80] = 127;
        FACTOR[26] = 131;
        FACTOR[29] = 137;
        FACTOR[28] = 139;
        FACTOR[32] = 149;
        FACTOR[51] = 151;
        FACTOR[46] = 157;
        FACTOR[82] = 163;
        FACTOR[30] = 167;
        FACTOR[45] = 173;
        FACTOR[24] = 179;
        FACTOR[42] = 181;
        FACTOR[25] = 191;
        FACTOR[44] = 193;
        FACTOR[74] = 197;
        FACTOR[23] = 199;
        FACTOR[13] = 211;
        FACTOR[40] = 223;
        FACTOR[83] = 227;
        FACTOR[22] = 229;
        FACTOR[48] = 233;
        FACTOR[79] = 239;
        FACTOR[52] = 241;
        FACTOR[11] = 251;
        FACTOR[63] = 257;
        FACTOR[77] = 263;
        FACTOR[75] = 269;
        FACTOR[12] = 271;
        FACTOR[47] = 277;
        FACTOR[81] = 281;
        FACTOR[31] = 283;
        FACTOR[76] = 293;
        FACTOR[72] = 307;
        FACTOR[62] = 311;
        FACTOR[59] = 313;
        FACTOR[60] = 317;
        FACTOR[57] = 331;
        FACTOR[58] = 337;
        FACTOR[20] = 347;
        FACTOR[56] = 349;
        FACTOR[90] = 353;
        FACTOR[65] = 359;
        FACTOR[64] = 367;
        FACTOR[55] = 373;
        FACTOR[73] = 379;
        FACTOR[19] = 383;
        FACTOR[49] = 389;
        FACTOR[68] = 397;
        FACTOR[39] = 401;
        FACTOR[92] = 409;
        FACTOR[41] = 419;
        FACTOR[71] = 421;
        FACTOR[67] = 431;
        FACTOR[66] = 433;
        FACTOR[4] = 439;
        FACTOR[70] = 443;
        FACTOR[69] = 449;
        FACTOR[3] = 457;
        FACTOR[21] = 461;
        FACTOR[37] = 463;
        FACTOR[2] = 467;
        FACTOR[10] = 479;
        FACTOR[18] = 487;
        FACTOR[36] = 491;
        FACTOR[38] = 499;
        FACTOR[43] = 503;
        FACTOR[54] = 509;
        FACTOR[61] = 521;
        FACTOR[84] = 523;
        FACTOR[85] = 541;
        FACTOR[86] = 547;
        FACTOR[87] = 557;
        FACTOR[88] = 563;
        FACTOR[89] = 569;
        FACTOR[91] = 571;
        FACTOR[93] = 577;
        FACTOR[94] = 587;
        FACTOR[95] = 593;
        FACTOR[96] = 599;
        FACTOR[97] = 601;
        FACTOR[98] = 607;
        FACTOR[99] = 613;
        FACTOR[100] = 617;
        FACTOR[101] = 619;
        FACTOR[102] = 631;
        FACTOR[103] = 641;
        FACTOR[104] = 643;
        FACTOR[105] = 647;
    }

    static final int MAX_CHAIN_LENGTH = 100;
    static final int[] RND1;
    static final int[] RND;

    static {
        RND1 = new int[MAX_CHAIN_LENGTH];
        RND1[0] = 2743821;
        // Int arithmetic wraps modulo 2^32, so each step is a linear congruential update
        // x*1664525+1013904223 mod 2^32 starting from the fixed seed in RND1[0].
        for (int i = 1; i < MAX_CHAIN_LENGTH; ++i) {
            RND1[i] = RND1[i - 1] * 1664525 + 1013904223;
        }

        RND = new int[MAX_CHAIN_LENGTH];
        // Seeding RND from the last RND1 value makes RND[i] the term at position 99+i of the same
        // sequence, so RND1 acts as a warm-up run that is skipped.
        RND[0] = RND1[MAX_CHAIN_LENGTH - 1];
        for (int i = 1; i < MAX_CHAIN_LENGTH; ++i) {
            RND[i] = RND[i - 1] * 1664525 + 1013904223;
        }
    }

    private static final int BOND_TYPES = 15;
    /**
     * Types 0 and 1 map to 1, type 2 to 2, type 3 to 3 and type 4 to 5; indices 5 to 14 are then
     * filled with 1.
     */
    public static final int[] BONDFACTOR = new int[BOND_TYPES];

    static {
        BONDFACTOR[0] = 1;
        BONDFACTOR[1] = 1;
        BONDFACTOR[2] = 2;
        BONDFACTOR[3] = 3;
        BONDFACTOR[4] = 5;

        Arrays.fill(BONDFACTOR, 5, BONDFACTOR.length, 1);
    }

    final boolean partialFP;
    final int offset;

    BaseFpGenerator(boolean partialFP, int offset) {
        this.partialFP = partialFP;
        this.offset = offset;
    }

    /**
     * maxbitcount must be positive, or the remainder throws ArithmeticException. Java's % keeps
     * the sign of the dividend, so the result is made non-negative, which puts remain in offset to
     * offset+maxbitcount-1. Bits are numbered from the most significant bit of each byte. Example:
     * hash -1234 with maxbitcount 512 and offset 0 gives remainder -210, then 210; byte 210/8 = 26
     * gets bit 7-(210%8) = 5, mask 0x20. fp must hold at least offset+maxbitcount bits.
     */
    public static final void setBit(long numberToBeHashed, byte[] fp, int maxbitcount, int offset) {
        long longRemain = abs(numberToBeHashed % maxbitcount);
        int remain = abs((int) longRemain) + offset;
        fp[(remain / 8)] |= (byte) (1 << (7 - (remain % 8)));
    }

    private static final int abs(int i) {
        return (i < 0) ? -i : i;
    }

    private static final long abs(long i) {
        return (i < 0) ? -i : i;
    }

    // replaces the bond type bits (lowest 4) of the flags
    public static final void mySetType(MolBond mbond, int type) {
        int bflags = mbond.getFlags();
        // Masking with ~15 keeps every higher flag bit, and type & 15 drops anything above four
        // bits, so a type of 17 is stored as 1.
        mbond.setFlags((bflags & ~15) | (type & 15));
    }
}
