package com.duapps.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers.
 */
public class AdmobChannel {
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always posts, even from the main thread, so the runnable runs only after the current message
     * finishes.
     */
    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Runs at once on the main thread, else posts there. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
