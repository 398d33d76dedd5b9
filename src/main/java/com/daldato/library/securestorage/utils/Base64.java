package com.daldato.library.securestorage.utils;

/**
 * Base64 with android.util.Base64's flags.
 */
public class Base64 {
    /**
     * Malformed input makes android.util.Base64 throw IllegalArgumentException.
     */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
