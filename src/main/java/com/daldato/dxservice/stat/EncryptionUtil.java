package com.daldato.dxservice.stat;

import com.daldato.library.securestorage.utils.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtil {
    /** Lower-case hex SHA-1 of the bytes. */
    public static String encryptSHA1(byte[] data) {
        try {
            // A new digest on every call, since MessageDigest instances are not thread-safe.
            return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
