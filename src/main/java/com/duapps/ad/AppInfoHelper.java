/*
 * Builds one JSON object of app, device and hardware details on a thread pool worker and hands it
 * to IPLLib.reportJson. reportAppInfo stamps startTime, then fills the object in order: app info,
 * then device info, then hardware info. After that it converts every value to a string and wraps
 * the object under "ipl_afc". fillAppInfo measures its relative times against startTime, so
 * startTime must be set before the fills. The thread pool matters because fillDeviceInfo looks up
 * the advertising id, and that lookup refuses the main thread until the id is cached.
 */
package com.duapps.ad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.daldato.DXStatService.stat.LcService;
import com.daldato.DXStatService.utils.BaseInfoHelper;
import com.daldato.library.notify.utils.PackageUtils;
import com.duapps.ad.base.ThreadPool;
import com.ipl.iplclient.basic.IPLLib;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoHelper {
    /**
     * Milliseconds from System.currentTimeMillis; stays -1 until the first report starts.
     */
    private static long startTime = -1;

    /**
     * Runs reportAppInfo on a pool thread because the advertising id lookup blocks and throws on
     * the main thread.
     */
    public static void reportDeviceInfoAsync(final Context context) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportAppInfo(context);
            }
        });
    }

    /**
     * Fill in the information about current application.
     *
     * @param jo The target.
     */
    private static void fillAppInfo(Context context, JSONObject jo) throws JSONException {
        // An unknown package leaves pi null, and then the five install and version fields are left
        // out of the object.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String packageName = context.getPackageName();
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (LogConfig.logEnabled) Logger.d("AFInfoHelper", "not pkg", e);
        }

        if (pi != null) {
            jo.put("t_in", pi.firstInstallTime);
            jo.put("t_lu", pi.lastUpdateTime);
            // Example: installed at 1,000 ms and report started at 61,000 ms gives t_rd = 60,000
            // ms.
            jo.put("t_rd", startTime - pi.firstInstallTime);
            jo.put("pkg_vn", pi.versionName);
            jo.put("pkg_vc", pi.versionCode);
        }

        AppStatus as = AppStatus.getInstance(context);
        jo.put("t_cu", TimeSource.getInstance().now());
        // Milliseconds between this report's start and the launch time that IPLLib recorded.
        jo.put("t_lltn", startTime - IPLLib.getLaunchTime());
        jo.put("cnt_af", as.getAfCount());
        jo.put("cnt_lnch", as.getLaunchCount());
        String installer = PackageUtils.getPackageInstaller(context, packageName);
        jo.put("v_in",  installer != null ? installer : "");
        jo.put("v_sgn", as.getSign());
        // p_ref and p_dl are present only when AppStatus holds a referrer or deep link.
        if (as.hasReferrer()) {
            jo.put("p_ref", as.getReferrerInfo().getContent());
        }
        if (as.hasDeeplink()) {
            jo.put("p_dl", as.getDeeplink());
        }
        jo.put("pkg_lc", LcService.getLc(context));
    }

    /**
     * Make sure all values are string type.
     *
     * @param jo The target.
     */
    private static void stringifyValues(JSONObject jo) throws JSONException {
        // put on a key that already exists only replaces its value, so the key set does not change
        // while it is iterated.
        Iterator<String> keys = jo.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object o = jo.get(key);

            if (!(o instanceof String)) {
                // String.valueOf turns 42 into "42", true into "true" and JSONObject.NULL into
                // "null".
                jo.put(key, String.valueOf(o));
            }
        }
    }

    /**
     * Fill in locale, system and device identifier information.
     *
     * @param context Context.
     * @param jo The target.
     */
    private static void fillDeviceInfo(Context context, JSONObject jo) throws JSONException {
        jo.put("e_l", BaseInfoHelper.getLocale(context));
        jo.put("e_n", Locale.getDefault().getCountry());

        AppStatus as = AppStatus.getInstance(context);
        jo.put("osv_in", as.getOsVersionAtInstall());
        jo.put("osv_tg", context.getApplicationInfo().targetSdkVersion);
        jo.put("osv_n", Build.VERSION.SDK_INT);
        jo.put("cnt_pkg", PackageStats.getPackageCount(context));
        jo.put("s_dm", DeviceState.getAdbEnabled(context));
        jo.put("s_rt", DeviceState.getRootStatus());
        // The limit-tracking state is sent as its own field next to the id in i_ga.
        jo.put("s_lgai", DeviceState.getAdTrackingLimit(context));
        jo.put("s_inp", DeviceState.getPhoneServiceClassName());
        // The first call in a process may bind the identifier service and block; later calls read
        // the cache.
        jo.put("i_ga", AdvertisingIdHelper.getAdvertisingId(context));
        jo.put("i_a", PackageStats.getAndroidId(context));
        jo.put("i_fp", BaseInfoHelper.getFingerPrint());
        jo.put("i_ei", BaseInfoHelper.getIMEI(context));
        jo.put("i_si", BaseInfoHelper.getIMSI(context));
        jo.put("i_sn", BaseInfoHelper.getSN(context));
    }

    /**
     * Fill in system related information.
     *
     * @param context Context.
     * @param jo The target.
     */
    private static void fillHardwareInfo(Context context, JSONObject jo) throws JSONException {
        jo.put("hw_ma", BaseInfoHelper.getManufacturer(context));
        jo.put("hw_mo", BaseInfoHelper.getModel(context));
        jo.put("ba_l", SystemInfo.getBatteryLevel(context));
        jo.put("ba_t", SystemInfo.getBatteryTemperature(context));
        jo.put("ba_p", SystemInfo.getPowerSource(context));
        long totalStorage = SystemInfo.getExternalTotalStorage(context);
        // Multiplying before the long division keeps precision: 25 available of 100 total gives
        // 100 - 2500 / 100 = 75 percent used.
        jo.put("sto_up", 100 - 100 * SystemInfo.getExternalAvailableStorage(context) / totalStorage);
        // Stores the integer result of checkSelfPermission: 0 when granted, -1 when denied.
        jo.put("sto_pg", ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        jo.put("d_h", BaseInfoHelper.getHeight(context));
        jo.put("d_w", BaseInfoHelper.getWidth(context));
        jo.put("d_dp", BaseInfoHelper.getDpi(context));
        jo.put("n_s", BaseInfoHelper.getNetworkType(context));
        jo.put("t_up", SystemInfo.getUptimeSeconds(context));
    }

    /**
     * Report device and other info.
     *
     * @param context Context.
     */
    private static void reportAppInfo(Context context) {
        // Set before any fill, because fillAppInfo computes t_rd and t_lltn from it and the log
        // below measures time cost from it.
        startTime = System.currentTimeMillis();

        try {
            JSONObject appInfo = new JSONObject();
            fillAppInfo(context, appInfo);
            fillDeviceInfo(context, appInfo);
            fillHardwareInfo(context, appInfo);
            // Runs after all three fills so that every value, including longs and booleans, is a
            // string.
            stringifyValues(appInfo);

            if (LogConfig.logEnabled) {
                Logger.d("AFInfoHelper", "full json: %s", appInfo.toString());
                Logger.d("AFInfoHelper", "Time cost: %d ms", System.currentTimeMillis() - startTime);
            }

            JSONObject envelope = new JSONObject();
            envelope.put("ipl_afc", appInfo);
            IPLLib.reportJson(envelope);
            // Reached only when no JSONException occurred, so a failed fill leaves the count
            // unchanged.
            AppStatus.getInstance(context).incrementAfCount();
        } catch (JSONException e) {
            if (LogConfig.logEnabled) Logger.d("AFInfoHelper", "fill error", e);
        }
    }
}
