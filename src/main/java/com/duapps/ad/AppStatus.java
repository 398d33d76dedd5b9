/*
 * Keeps install-attribution state in the private SharedPreferences file "IPLPrefStorage" behind
 * one shared instance. saveReferrerInfo and saveDeeplink each store their value only once. Once
 * both values exist, the first getInstallInfo call copies them into a separate set of install
 * keys, together with client and device values, and later calls read from that snapshot. The same
 * store also holds content report times, the last stat report time, launch and af counters, and
 * values captured at the first recordLaunch.
 */
package com.duapps.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ipl.iplclient.basic.IPLLib;

import java.util.HashSet;
import java.util.Set;

public class AppStatus {
    private SharedPreferences prefs;
    private Context context;

    private static AppStatus instance;

    private AppStatus(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("IPLPrefStorage", Context.MODE_PRIVATE);
    }

    /**
     * Only the Context passed on the first call is kept, and the prefs file is opened once; later
     * callers' contexts are ignored.
     */
    public static AppStatus getInstance(Context context) {
        if (null == instance) {
            synchronized (AppStatus.class) {
                if (null == instance) {
                    instance = new AppStatus(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes at most once, because the hasInstallInfo check runs inside the synchronized method.
     * The referrer comes from REFERRER_CONTENT and the deeplink time from deeplinkConfirmedTime.
     * Any firstActiveTimeMillis set by recordLaunch is overwritten with lib.firstActiveTime.
     */
    private synchronized void saveInstallInfo(IPLLib.ClientInfo lib) {
        if (!hasInstallInfo()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("installTimeMillis", PackageStats.getInstallTime(context));
            editor.putLong("firstActiveTimeMillis", lib.firstActiveTime);
            editor.putString("sign", lib.sign);
            editor.putString("lc", lib.launchChannel);
            editor.putString("referrer", prefs.getString("REFERRER_CONTENT", null));
            editor.putString("deepLink", getDeeplink());
            // Reads the count and writes it back to the same key, so a missing count becomes a
            // stored 0.
            editor.putInt(("deeplinkRetryCount"),getDeeplinkRetryCount());
            editor.putLong("deepLinkFetchedTime", prefs.getLong("deeplinkConfirmedTime", 0));
            editor.putString("androidId", PackageStats.getAndroidId(context));
            editor.putBoolean("installInfoExist", true);
            editor.apply();
        }
    }

    private boolean hasInstallInfo() {
        return prefs.getBoolean("installInfoExist", false);
    }

    /**
     * Returns null until both a deeplink and a referrer are stored, and lib must be non-null on
     * the saving path. apply() updates the in-memory preferences at once, so the recursive call
     * takes the hasInstallInfo branch and does not loop.
     */
    public InstallInfo getInstallInfo(IPLLib.ClientInfo lib) {
        if (hasInstallInfo()) {
            InstallInfo info = new InstallInfo();
            info.setInstallTime(prefs.getLong("installTimeMillis", 0));
            info.setFirstActiveTime(prefs.getLong("firstActiveTimeMillis", 0));
            info.setSign(prefs.getString("sign", null));
            info.setLaunchChannel(prefs.getString("lc", null));
            info.setReferrer(prefs.getString("referrer", null));
            info.setDeeplinkContent(prefs.getString("deepLink", ""));
            info.setRetryCount(prefs.getInt("deeplinkRetryCount", 3));
            info.setFetchedTime(prefs.getLong("deepLinkFetchedTime", 0L));
            info.setAndroidId(prefs.getString("androidId", null));
            return info;
        } else {
            boolean shouldSavedInfo = hasDeeplink() && hasReferrer();
            if (shouldSavedInfo) {
                saveInstallInfo(lib);
                return getInstallInfo(lib);
            }
        }
        return null;
    }

    public ReferrerInfo getReferrerInfo() {
        if (hasReferrer()) {
            long received = prefs.getLong("RECEIVED_TIME", 0);
            long interval = prefs.getLong("INSTALL_TO_NOW", 0);
            String content = prefs.getString("REFERRER_CONTENT", null);
            ReferrerInfo info = new ReferrerInfo(received, interval, content);
            return info;
        }
        return null;
    }

    /**
     * Builds a ReferrerInfo without storing it; pass it to saveReferrerInfo to keep it. If the
     * package lookup fails, firstInstallTime stays -1, so at time 1,000,000 the interval becomes
     * 1,000,001.
     */
    public ReferrerInfo buildReferrerInfo(String referrer) {
        long newTime = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        long firstInstallTime = -1;
        try {
            firstInstallTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        ReferrerInfo info = new ReferrerInfo(newTime, newTime - firstInstallTime, referrer);
        return info;
    }

    /**
     * With no times stored the set becomes {time}. With one stored, both are kept. With two or
     * more, the smallest is dropped before adding, so {100, 200} plus 300 gives {200, 300}.
     * Starting from empty, the set never holds more than two entries, and equal times collapse.
     */
    public synchronized void saveContentReportTime(long time) {
        long[] times = getContentReportTimes();
        Set<String> ret = new HashSet<String>();
        if (times.length == 0) {
            ret.add(String.valueOf(time));
        } else {
            long min = Long.MAX_VALUE;
            for (long i : times) {
                ret.add(Long.toString(i));
                if (min > i) {
                    min = i;
                }
            }
            if (times.length > 1) {
                ret.remove(Long.toString(min));
            }
            ret.add(Long.toString(time));
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("contentReportTime", ret );
        editor.apply();
    }

    /**
     * After the first save, later calls only log. info must be non-null; a null content removes
     * REFERRER_CONTENT, which reads back as null.
     */
    public synchronized void saveReferrerInfo(ReferrerInfo info) {
        if (hasReferrer()) {
            if (LogConfig.logEnabled) {
                Logger.debug("IPLPrefStorage", "data exists!");
            }
        } else {
            if (LogConfig.logEnabled) {
                Logger.debug("IPLPrefStorage", "data confirmed!value is "
                + (info.getContent() == null ? "null" : info.getContent()));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("INSTALL_REFERRER_EXISTS", true);
            editor.putLong("RECEIVED_TIME", info.getReceivedTime());
            editor.putLong("INSTALL_TO_NOW", info.getInstallToNow());
            editor.putString("REFERRER_CONTENT", info.getContent());
            editor.apply();
        }
    }

    /**
     * putString with null removes the key, so saving null leaves hasDeeplink false and a later
     * call can still store a value. Each such call refreshes deeplinkConfirmedTime.
     */
    public synchronized void saveDeeplink(String deeplink) {
        if (!hasDeeplink()) {
            if (LogConfig.logEnabled) {
                Logger.debug("IPLPrefStorage", "deeplink confirmed!value is "
                        + (deeplink == null ? "null" : deeplink));
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deeplinkContent", deeplink);
            editor.putLong("deeplinkConfirmedTime", System.currentTimeMillis());
            editor.apply();
        }
    }

    public synchronized boolean hasReferrer() {
        boolean value = prefs.getBoolean("INSTALL_REFERRER_EXISTS", false);
        return value;
    }

    public String getDeeplink() {
        return prefs.getString("deeplinkContent", null);
    }

    public int getDeeplinkRetryCount() {
        if (LogConfig.logEnabled) {
            Logger.debug("IPLPrefStorage", prefs.getInt("deeplinkRetryCount", 0) + " retried");
        }
        return prefs.getInt("deeplinkRetryCount", 0);
    }

    public boolean hasDeeplink() {
        return getDeeplink() != null;
    }

    /**
     * Returns the values in set iteration order, not sorted, or an empty array when the key is
     * absent. Long.valueOf throws NumberFormatException on a non-numeric entry.
     */
    public long[] getContentReportTimes() {
        Set<String> times = prefs.getStringSet("contentReportTime", null);
        long[] ret;

        if (times == null){
            ret = new long[0];
        }else {
            ret = new long[times.size()];
            int index = 0;
            for (String item : times) {
                ret[index] = Long.valueOf(item);
                index ++;
            }
        }
        return ret;
    }

    public void saveLastStatReportTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_st_rep_time", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastStatReportTime() {
        return prefs.getLong("last_st_rep_time", 0L);
    }

    /**
     * Reads the sign copied by saveInstallInfo, so it is an empty string until the install
     * snapshot exists.
     */
    public String getSign() {
       return prefs.getString("sign", "");
    }

    /**
     * Starts from 0 when absent, so the first call stores 1.
     */
    public void incrementAfCount () {
        long cnt = getAfCount();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("cnt_af", cnt + 1);
        editor.apply();
    }

    public long getAfCount() {
        return prefs.getLong("cnt_af", 0L);
    }

    /**
     * osv_in and firstActiveTimeMillis are written only when absent, so they reflect the first
     * launch. The launch count goes through its own editor and is applied first. The two edits
     * touch different keys, and the first call moves cnt_l from 0 to 1.
     */
    public void recordLaunch() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("osv_in")) {
            editor.putInt("osv_in", Build.VERSION.SDK_INT);
        }
        if (!prefs.contains("firstActiveTimeMillis")) {
            editor.putLong("firstActiveTimeMillis", System.currentTimeMillis());
        }
        long cnt = getLaunchCount();
        prefs.edit().putLong("cnt_l", cnt + 1).apply();
        editor.apply();
    }

    public long getLaunchCount() {
        return prefs.getLong("cnt_l", 0L);
    }

    public int getOsVersionAtInstall() {
        return prefs.getInt("osv_in", 0);
    }
}
