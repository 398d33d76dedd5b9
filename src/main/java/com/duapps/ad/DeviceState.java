/*
 * Reports device state as small integer codes or strings: presence of an executable su binary in
 * two system paths, the ADB setting, the limit-ad-tracking flag, and the class name of the phone
 * service binder. Failures map to fixed values (0, -1 or "error") instead of exceptions.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceState {
    /**
     * Returns 1 when either path holds su with an owner execute or setuid bit, and 0 otherwise.
     * The second path is checked only if the first fails.
     */
    public static int getRootStatus() {
        File suFile = new File("/system/bin/su");
        if (suFile.exists() && isExecutable("/system/bin/su")) {
            return 1;
        }
        suFile = new File("/system/xbin/su");
        if (suFile.exists() && isExecutable("/system/xbin/su")) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the ADB setting, or 0 when it is unset; the same read runs on every API level.
     */
    public static int getAdbEnabled(Context context) {
        int adbInt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        }
        adbInt = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0);
        return adbInt;
    }

    /**
     * Checks the fourth character of the first ls -l line, the owner execute slot: 's' in the
     * example below gives true, and '-' in -rw-r--r-- gives false. No output, a line shorter than
     * four characters, or an IOException gives false.
     */
    private static boolean isExecutable(String path) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + path);
            // example output "-rwsr-sr-x"
            String str = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            if (LogConfig.logEnabled) {
                Logger.log("SystemInfoHelper", "isExecutable: %s", str);
            }
            if (str == null || str.length() < 4 || (3 < str.length() && 's' != str.charAt(3) && 'x' != str.charAt(3))) {
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Returns 1 when limit ad tracking is on, 0 when off, and -1 if the lookup throws.
     */
    public static int getAdTrackingLimit(Context context) {
        int cnt = -1;

        try {
            if (AdvertisingIdHelper.getAdIdInfo(context).isLimitAdTrackingEnabled()) {
                cnt = 1;
            } else {
                cnt = 0;
            }
        } catch (Exception e) {
        }

        return cnt;
    }

    /**
     * Any exception, including one from a null binder, leaves the result as "error".
     */
    public static String getPhoneServiceClassName() {
        String className = "error";
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method getService = c.getMethod("getService", String.class);
            Object phoneBinder = getService.invoke(c.newInstance(), "phone");
            className = phoneBinder.getClass().getName();
        } catch (Exception e) {
            if (LogConfig.logEnabled) {
                Logger.log("SystemInfoHelper", e);
            }
        }
        return className;
    }
}
