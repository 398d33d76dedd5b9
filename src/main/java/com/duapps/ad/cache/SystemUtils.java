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
    public static boolean enabled = true;
    /**
     * Cached once permissions pass, so later calls skip the permission checks; it is never set
     * back to false.
     */
    private static boolean networkPermissionOk = false;
    /**
     * Permission name to the lowest SDK_INT at which it is checked. Nothing is put into it here,
     * so every permission is checked on every version.
     */
    private static final HashMap<String, Integer> minSdkByPermission = new HashMap<>(8);

    /**
     * Returns 1 for an active Wi-Fi network (type 1), 2 for mobile (type 0), and 0 when there is
     * no manager, no active network or any other type.
     */
    public static int getNetworkType(Context paramContext) {
        int i = 0;
        ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService(
                "connectivity");
        if (localConnectivityManager != null) {
            NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
            if (localNetworkInfo != null) {
                int j = localNetworkInfo.getType();
                if (j == 1) {
                    i = 1;
                } else if (j == 0) {
                    i = 2;
                }
            }
        }
        return i;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10dp at density 1.5 gives 15.5,
        // which becomes 15, and 10.3dp gives 15.95, which becomes 15 after the cast.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Returns false when disabled, when INTERNET or ACCESS_NETWORK_STATE is not granted, when
     * there is no active network, or on any exception.
     */
    public static boolean isNetworkAvailable(Context paramContext) {
        boolean isNetWorkOk;
        try {
            if (!enabled) {
                isNetWorkOk = false;
            } else {
                boolean permissionOk;
                // A failed check is not cached, so it is retried on every call until it succeeds.
                if (!networkPermissionOk) {
                    String[] permissions = {"android.permission.INTERNET"};
                    boolean allGranted = true;
                    for (String str : permissions) {
                        Integer localInteger = minSdkByPermission.get(str);
                        // 只检查当前系统版本需要的权限
                        if ((localInteger == null || Build.VERSION.SDK_INT >= localInteger.intValue())
                                && !hasPermission(paramContext, str)) {
                            allGranted = false;
                            break;
                        }
                    }
                    permissionOk = allGranted
                            && hasPermission(paramContext, "android.permission.ACCESS_NETWORK_STATE");
                    networkPermissionOk = permissionOk;
                } else {
                    permissionOk = true;
                }
                if (!permissionOk) {
                    isNetWorkOk = false;
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            paramContext.getSystemService("connectivity");
                    NetworkInfo activeNetworkInfo = null;
                    if (connectivityManager != null) {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    }
                    isNetWorkOk = (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNetWorkOk = false;
        }
        return isNetWorkOk;
    }

    private static boolean hasPermission(Context paramContext, String paramString) {
        // On Xiaomi at API 23+, both the app-op and the runtime permission must allow it. A
        // permission with no op counts as granted.
        if ((Build.VERSION.SDK_INT >= 23) && ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))) {
            String str = AppOpsManagerCompat.permissionToOp(paramString);
            if ((str == null) || ((AppOpsManagerCompat.noteOp(paramContext, str, Process.myUid(), paramContext.getPackageName()) == 0)&&(PermissionChecker.checkSelfPermission(paramContext, paramString) == 0))) return true;
        } else {
            try {
                if (PermissionChecker.checkSelfPermission(paramContext, paramString) == 0) return true;
            } catch (RuntimeException localRuntimeException) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only ClassNotFoundException is caught, so linkage or initializer errors from Class.forName
     * still propagate.
     */
    public static boolean isClassPresent(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException localClassNotFoundException2) {
        }
        return result;
    }
}
