package com.beldetia.util;

public class BinaryDataUtil {

    // a |= b, in place
    public static void or(byte[] a, byte[] b) {
        // b must be at least as long as a. Extra bytes in b are ignored, and a shorter b throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < a.length; i++) {
            a[i] |= b[i];
        }
    }

    // a &= b, in place
    public static void and(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) {
            a[i] &= b[i];
        }
    }
}
