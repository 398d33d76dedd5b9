package com.duapps.ad;

import android.util.Log;

/**
 * Logcat output for the attribution helpers. A message with arguments is a format for them; a
 * Throwable as the last argument is logged with the message instead.
 */
public class Logger {
    public static void d(String tag, String msg, Object... args) {
        Throwable cause = cause(args);
        // With no args the message is logged unformatted, so a literal % is safe; a trailing
        // Throwable also skips formatting and drops the other args.
        Log.d(tag, args.length == 0 || cause != null ? msg : String.format(msg, args), cause);
    }

    public static void log(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void log(String tag, Throwable t) {
        Log.d(tag, "", t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static Throwable cause(Object[] args) {
        // Only the last argument is checked for a Throwable.
        Object last = args.length == 0 ? null : args[args.length - 1];
        return last instanceof Throwable ? (Throwable) last : null;
    }
}
