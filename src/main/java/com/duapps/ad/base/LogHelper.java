package com.duapps.ad.base;

import android.util.Log;

/**
 * The SDK's log gate: d/i/w/e write to logcat only while {@link #DEBUG} is on; userLog always
 * writes, under one tag, the lines an app developer reads while integrating the SDK.
 */
public class LogHelper {
    /**
     * Read on every call, so changing it at run time affects the next line logged.
     */
    public static boolean DEBUG = false;

    private static final String USER_TAG = "DuAdNetwork";

    public static boolean isLogEnabled() {
        return DEBUG;
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
    }

    /** Logs a named value handed into the SDK. */
    public static void enter(String name, String value) {
        // name is used as the tag; goes through d, so DEBUG gates it.
        d(name, "enter: " + value);
    }

    /**
     * Not gated by DEBUG.
     */
    public static void userLog(String msg) {
        Log.i(USER_TAG, msg);
    }
}
