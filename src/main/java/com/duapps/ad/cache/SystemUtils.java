/*
 * Static helpers for network state, dp conversion, permission checks and class lookup, all sharing
 * static state across callers. isNetworkAvailable is the main path. It returns false at once when
 * the enabled switch is off, then checks the needed permissions through hasPermission and
 * remembers a passing result in a static flag so that later calls skip the check. Last, it asks
 * ConnectivityManager whether an active network is connected or connecting, and any exception on
 * this path yields false.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * 和系统相关的工具类
 */
public final class SystemUtils {
    /**
     * Global switch; while false, isNetworkAvailable reports no network without checking
     * permissions or connectivity.
     */
    public static boolean enabled = true;
    /**
     * Only ever set from a full permission check, and once true the check is never run again in
     * this process.
     */
    private static boolean networkPermissionOk = false;
    /**
     * Maps a permission name to the lowest SDK level on which it must be checked; a permission
     * with no entry is checked on every level.
     */
    private static final HashMap<String, Integer> minSdkByPermission = new HashMap<>(8);

    /**
     * Returns 1 for an active Wi-Fi network, 2 for an active mobile network, and 0 when there is
     * no manager, no active network or any other network type.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = 2;
                }
            }
        }
        return networkType;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 gives 26.25 +
        // 0.5, which truncates to 26.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isNetWorkOk;
        try {
            if (!enabled) {
                isNetWorkOk = false;
            } else {
                boolean permissionOk;
                // The permission check runs only until it first passes; a failing result is not
                // cached, so it is retried on the next call.
                if (!networkPermissionOk) {
                    String[] permissions = {"android.permission.INTERNET"};
                    boolean allGranted = true;
                    for (String str : permissions) {
                        Integer minSdk = minSdkByPermission.get(str);
                        // 只检查当前系统版本需要的权限
                        if ((minSdk == null || Build.VERSION.SDK_INT >= minSdk)
                                && !hasPermission(context, str)) {
                            allGranted = false;
                            break;
                        }
                    }
                    // ACCESS_NETWORK_STATE is required on every SDK level, separately from the
                    // list above, because reading the active network needs it.
                    permissionOk = allGranted
                            && hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
                    networkPermissionOk = permissionOk;
                } else {
                    permissionOk = true;
                }
                if (!permissionOk) {
                    isNetWorkOk = false;
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = null;
                    if (connectivityManager != null) {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    }
                    // A network that is still connecting counts as available.
                    isNetWorkOk = (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNetWorkOk = false;
        }
        return isNetWorkOk;
    }

    private static boolean hasPermission(Context context, String permission) {
        // On Android M or later for this manufacturer, a permission that maps to no app-op passes
        // at once; otherwise both the app-op mode and the runtime permission must allow it.
        // Elsewhere only the runtime check is used, and a RuntimeException from it counts as
        // denied.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if ((op == null) || ((AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED)&&(PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED))) return true;
        } else {
            try {
                if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Class.forName also initialises the class, running its static code. Only
     * ClassNotFoundException is turned into false; other linkage errors propagate to the caller.
     */
    public static boolean isClassPresent(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return result;
    }
}
