/*
 * Gathers static checks on device and app state: a counter of foreground activities fed by
 * lifecycle callbacks, environment checks (su binaries, USB debugging, tun0/ppp0 interfaces),
 * overlay-permission checks that decide whether full-screen ads are supported, detection of the
 * home screen, and helpers for files and media. registerActivityLifecycleCallbacks must be called
 * with the Application before isInSelfApp can return anything but false, since pageCount changes
 * only through those callbacks. Most checks catch their own exceptions, log when logging is
 * enabled, and return a fixed default instead of throwing.
 */
package com.daldato.outerads.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.ad.base.ActivityLifeCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.cache.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class
 */
public class Utils {

    /**
     * Counts resumes minus pauses across every activity of the process. It is shared by the
     * callbacks and isInSelfApp, and AtomicInteger keeps each increment and decrement whole.
     */
    private static AtomicInteger pageCount = new AtomicInteger(0);

    /**
     * Only an Application instance is accepted; any other Context, or an API level below 14,
     * registers nothing and leaves the counter at 0.
     */
    public static void registerActivityLifecycleCallbacks(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (context instanceof Application) {
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(new ActivityLifeCallback() {

                    @Override
                    public void onActivityResumed(Activity activity) {
                        pageCount.incrementAndGet();
                        LogHelper.d("Utils", "mPageCount : " + pageCount.get());
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // The last of the app's activities left the front: the user exited.
                        if (pageCount.decrementAndGet() == 0) {
                            ADLimitConfigMgr.setLastExitTime(activity);
                        }
                        LogHelper.d("Utils", "mPageCount : " + pageCount.get());
                    }
                });
            }
        }
    }

    /**
     * True only while the counted resumes outnumber the pauses; always false below API 14 or
     * before registration has happened.
     */
    public static boolean isInSelfApp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && pageCount.get() > 0;
    }

    /**
     * 判断当前环境是否非正常
     *
     * @param context
     * @return
     */
    public static boolean isEnvironmentalAbnormal(Context context) {
        // The checks short-circuit from left to right, so later ones are skipped once one is true.
        // isHookDetected always returns false, so the result rests on the root, USB-debug and
        // network-interface checks.
        return isRootedDevice() || isHookDetected(context) || isUsbDebugEnabled(context) || isVpnConnected();
    }

    /**
     * 判断全屏广告是否支持
     *
     * @return
     */
    public static boolean isFullScreenAdSupport(Context context) {
        // Supported means neither overlay check reports a refusal. On a device below API 23 that
        // is not a Huawei ROM this is true without any permission query.
        boolean isNotSupport = isVersionUpper60CannotDrawOverlays(context) || isHwCannotDrawOverlays(context);
        return !isNotSupport;
    }

    /**
     * android 6.0及以上系统是否不支持  SYSTEM_ALERT_WINDOW 权限
     *
     * @param context
     * @return
     */
    public static boolean isVersionUpper60CannotDrawOverlays(Context context) {
        // Below API 23 this returns false without consulting canDrawOverlays.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canDrawOverlays(context);
    }

    /**
     * 判断是否是华为rom
     *
     * @return
     */
    public static boolean isHuaweiRom() {
        // Detection rests only on whether ro.build.hw_emui_api_level exists in build.prop; its
        // value is never inspected. build.prop is read again on every call, and a missing or
        // unreadable file gives false.
        boolean isHWRom = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            if (prop != null && prop.getProperty("ro.build.hw_emui_api_level", null) != null) {
                isHWRom = true;
            }
        } catch (IOException e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "check is emui exception : " + e.toString());
            }
        }
        return isHWRom;
    }


    /**
     * 华为rom是否不支持 SYSTEM_ALERT_WINDOW 权限
     *
     * @param context
     * @return
     */
    public static boolean isHwCannotDrawOverlays(Context context) {
        return isHuaweiRom() && !checkEmuiFloatPermission(context);
    }


    /**
     * 判断是否是root设备
     *
     * @return
     */
    private static boolean isRootedDevice() {
        boolean isRoot = false;
        try {
            // Only these two fixed paths are checked; an su binary anywhere else is not seen. Any
            // exception from the checks, such as a SecurityException, leaves the result false.
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                isRoot = true;
            }
        } catch (Exception e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "judge is root exception : " + e.toString());
            }
        }
        return isRoot;
    }

    /**
     * 判断是否被Hook（当前总是返回 false）
     *
     * @param context
     * @return
     */
    private static boolean isHookDetected(Context context) {
        return false;
    }

    /**
     * 判断当前设备是否使用代理上网
     *
     * @return
     */
    private static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                // Collections.list copies the enumeration into a list so that it can be walked
                // with a for-each loop.
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so a tunnel that
                    // exists but is inactive does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    String interfaceName = intf.getName();
                    // Only these exact names match; an interface named tun1 or ppp1, for example,
                    // returns false.
                    if ("tun0".equals(interfaceName) || "ppp0".equals(interfaceName)) {
                        return true;  //每个 app 当前设置的  代理
                    }
                }
            }
        } catch (Throwable e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "judge is vpn exception : " + e.toString());
            }
        }
        return false;
    }


    /**
     * 检查是否开启了USBDebug
     *
     * @param context
     * @return
     */
    private static boolean isUsbDebugEnabled(Context context) {
        boolean isEnabled = false;
        try {
            // Reads ADB_ENABLED with a default of 0, and any value above 0 counts as enabled; if
            // the read throws, the result stays false.
            isEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        } catch (Exception e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "judge is usb debug exception : " + e.toString());
            }
        }
        return isEnabled;
    }

    /**
     * check if the device grants "android.permission.SYSTEM_ALERT_WINDOW" for the app or not
     *
     * @param context
     * @return if the permission is granted, return {@code true}. if not granted,
     * return {@code false}.
     */
    public static boolean canDrawOverlays(Context context) {
        // Boxed because the reflective invoke returns Object. The value stays false below API 23
        // or when reflection fails, and it is unboxed on return.
        Boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Looked up by reflection on Settings and invoked with a null receiver, so it is
                // called as a static method taking the Context.
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.e("Utils", "Check canDrawOverlays exception : " + e.toString());
                }
            }
        }
        return result;
    }

    public static boolean checkEmuiFloatPermission(Context context) {
        // Defaults to true, so below API 19 the permission is assumed granted, and an exception
        // thrown during the reflective check also leaves it true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Parameter types must match checkOp(int, int, String) exactly, or
                // NoSuchMethodException is thrown and caught, leaving the result true.
                Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                if (checkOp == null) {
                    return true;
                }
                // op 24 is the system alert window operation
                Object invoke = checkOp.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                // Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_ERRORED, counts
                // as not permitted.
                result = (Integer) invoke == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.e("Utils", "check emui float window permission exception : " + e.toString());
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, the standard overlay check decides on every ROM, Huawei or not.
            result = canDrawOverlays(context);
        }
        return result;
    }

    /**
     * 判断当前是否有可用的网络
     *
     * @param context
     * @return
     */
    public static boolean checkNetWork(Context context) {
        // The ConnectivityManager is queried only after the SDK's network gate (switch and
        // permissions) passes; otherwise this returns false.
        if (SystemUtils.isNetworkAvailable(context)) {
            // A null manager or a null active network gives false. A network that is still
            // connecting already counts as available.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否在 home app 界面
     *
     * @param context
     * @return
     */
    public static boolean isHome(Context context) {
        // Only API 21 exactly takes the process-importance path; every other level, including 22,
        // uses the running-tasks check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            return isHomeOnTopLollipop(context);
        }
        return isHomeAppOnTop(context);
    }

    /**
     * 当前应该是home app
     *
     * @param context
     * @return
     */
    private static boolean isHomeAppOnTop(Context context) {
        boolean isHomeTopActivity = false;
        // Collects the package of every activity that resolves ACTION_MAIN with CATEGORY_HOME, so
        // every installed launcher counts, not only the default one.
        List<String> homes = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfos) {
            homes.add(ri.activityInfo.packageName);
            LogHelper.d("Utils", "ri.activityInfo.packageName ---> " + ri.activityInfo.packageName);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            isHomeTopActivity = false;
        } else {
            // Only the most recent task is requested. Its top activity's package is compared with
            // the launcher list, and an empty task list gives false.
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            if (rti.isEmpty()) {
                isHomeTopActivity = false;
            } else {
                LogHelper.d("Utils", "rti.get(0).topActivity.getPackageName() ---> " + rti.get(0).topActivity.getPackageName());
                isHomeTopActivity = homes.contains(rti.get(0).topActivity.getPackageName());
            }
        }
        return isHomeTopActivity;
    }

    private static boolean isHomeOnTopLollipop(Context context) {
        boolean isHome = false;
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = mActivityManager.getRunningAppProcesses();
            if (appProcessInfoList != null && !appProcessInfoList.isEmpty()) {
                String topPkg = null;
                // The first process at foreground importance that has a non-empty pkgList wins,
                // and its first package is taken as the top package; with several foreground
                // processes, list order decides.
                for (ActivityManager.RunningAppProcessInfo app : appProcessInfoList) {
                    if (app != null && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (app.pkgList != null && app.pkgList.length != 0) {
                            topPkg = app.pkgList[0];
                            break;
                        }
                    }
                }
                // No foreground process with packages was found, so the screen is not treated as
                // home.
                if (TextUtils.isEmpty(topPkg)) {
                    LogHelper.d("Utils", "checkHomeFirstForLollip return 2");
                    return isHome;
                }
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_HOME);
                // Restricting the home intent to topPkg makes the query non-empty only when that
                // package itself provides a home activity. The flags are 0 here, unlike
                // MATCH_DEFAULT_ONLY in the other path.
                mainIntent.setPackage(topPkg);
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                LogHelper.d("Utils", "checkHomeFirstForLollip return 3 and topPackage is " + topPkg);
                LogHelper.d("Utils", "resolveInfos != null " + (resolveInfos != null));
                LogHelper.d("Utils", "!resolveInfos.isEmpty() " + (!resolveInfos.isEmpty()));
                isHome = resolveInfos != null && !resolveInfos.isEmpty();
                return isHome;
            } else {
                LogHelper.d("Utils", "checkHomeFirstForLollip return 1");
                return isHome;
            }
        }
        return isHome;
    }

    /**
     * Returns 0 when the app's own package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore now.
        }
        return versionCode;
    }

    /**
     * 系统版本及 targetSdkVersion 是否都不低于 Build.VERSION_CODES.O(android 8.0)
     *
     * @param context
     * @return
     */
    public static boolean isTargetBeyondO(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Both the running OS and the app's targetSdkVersion must be at least 26; for example,
        // target 25 on an API 28 device gives false.
        return applicationInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O;
    }


    /**
     * 获取视频时长
     *
     * @param videoUrl
     * @return
     */
    public static long getVideoDuration(String videoUrl) throws IOException {
        // Returns 0 below API 14, for a null URL, or when setting the source or reading the
        // duration fails.
        long duration = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoUrl != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl); // 设置数据源
                // The duration metadata is a decimal string of milliseconds, so "12500" gives
                // 12500. A null result makes parseLong throw NumberFormatException, which is
                // caught and leaves 0.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); // 播放时长单位为毫秒
            } catch (Exception e) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.e("Utils", "Get Video Duration Exception: ", e);
                }
            } finally {
                // Runs in finally so the retriever is released on both the success and the failure
                // path.
                retriever.release(); // 释放
            }
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("Utils", "Video duration: " + duration);
            }
        }
        return duration;
    }

    /**
     * Reads the whole file into memory before decoding, and returns null when the file cannot be
     * opened or read.
     */
    public static Movie decodeMovie(String gifPath) {
        Movie movie = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(gifPath);
            byte[] content = readStreamToBytes(inputStream);
            // readStreamToBytes returns null on a read failure, so decoding is skipped and null is
            // returned.
            if (content != null) {
                movie = Movie.decodeByteArray(content, 0, content.length);
            }
        } catch (IOException e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "decode Movie IOException: ", e);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (LogHelper.isLogEnabled()) {
                        LogHelper.e("Utils", "close InputStream IOException: ", e);
                    }
                }
            }
        }
        return movie;
    }


    private static byte[] readStreamToBytes(InputStream inputStream) {
        // Reads in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452 bytes
        // before read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        byte[] byteResult = null;
        try {
            while ((len = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, len);
            }
            // On a read failure byteResult stays null and any partial data is dropped. The input
            // stream is not closed here; the caller closes it.
            byteResult = outputStream.toByteArray();
        } catch (IOException e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("Utils", "stream To Bytes IOException: ", e);
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.e("Utils", "close outputStream IOException: ", e);
                }
            }
        }
        return byteResult;
    }
}
