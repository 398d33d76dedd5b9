package com.duapps.ad;

import com.daldato.library.securestorage.utils.HexUtils;

import java.nio.charset.StandardCharsets;

/**
 * Turns bytes into printable text bytes: lower-case hex.
 */
public class ByteCodec {
    public static byte[] encode(byte[] data) {
        // US-ASCII turns each character of the hex string into exactly one byte.
        return HexUtils.byteArrayToHexString(data).getBytes(StandardCharsets.US_ASCII);
    }
}
