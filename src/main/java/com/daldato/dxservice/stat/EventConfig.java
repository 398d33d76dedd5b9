package com.daldato.dxservice.stat;

import android.util.Base64;

import java.security.SecureRandom;

public class EventConfig {
    /** A fresh 128-bit AES key, in Base64. */
    public static String getAESKeyStr() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        // 16 bytes give a 24-character string with no line breaks.
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
