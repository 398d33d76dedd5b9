package com.daldato.library.notify.utils;

import android.content.Context;

public class PackageUtils {
    /** The package that installed the given one, or null if unknown. */
    public static String getPackageInstaller(Context context, String packageName) {
        try {
            // Throws IllegalArgumentException when the package is not installed. That case also
            // maps to null.
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
