package com.intowow.sdk;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Intowow's I2WAPI: set-up and activity hooks, which the stand-in only notes. */
public class I2WAPI {
    private static Activity resumed;

    public static void init(Context context, boolean enableLog, boolean enableTest) {
    }

    public static void onActivityResume(Activity activity) {
        resumed = activity;
    }

    public static void onActivityPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }
}
