package com.daldato.library.dxbase;

import android.util.Log;

/**
 * The library's logcat writer; callers gate it with {@link DXBConfig}.
 */
public class DXBLOG {
    /**
     * All library output goes under one tag, so logcat can filter on "DXBNetwork".
     */
    private static final String TAG = "DXBNetwork";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static void logE(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
