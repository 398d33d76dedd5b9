package com.duapps.ad.base;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes in the background.
 */
public class SharedPreferencesCompat {
    public static void apply(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk later, giving no result.
        editor.apply();
    }
}
