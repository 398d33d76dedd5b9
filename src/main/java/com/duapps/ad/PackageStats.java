package com.duapps.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Facts about the packages on the device and this app's install.
 */
public class PackageStats {
    public static int getPackageCount(Context context) {
        // Flags 0 asks for no extra package detail; only the count is used.
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static String getAndroidId(Context context) {
        // Can be null when the setting has no value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** When this app was first installed, or 0 if the package is not found. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0, the same as the epoch.
            return 0;
        }
    }
}
