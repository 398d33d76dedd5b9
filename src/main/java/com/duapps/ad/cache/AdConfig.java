/*
 * Holds the video SDK's global configuration: init parses a JSON document whose "video" array
 * carries per-placement network ids and writes them into PrefsStore under keys suffixed with the
 * pid, and the getters below read those keys back. One anonymous VideoDataSource, provider,
 * handles parameter and sid lookup, native ad loading and stats reporting, with reporting gated by
 * PrefsStore's log level. init has to run before the rest, since it sets appContext and gives
 * PrefsStore its preferences. It also registers AppLifecycleTracker's callbacks on the Application
 * and runs a one-time background setup that schedules the video config pull.
 */
package com.duapps.ad.cache;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.stats.ToolStatsCore;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.NetworkStateReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private static final String tag = AdConfig.class.getSimpleName();

    /**
     * Set by init and returned by getContext; null until init has run.
     */
    public static Context appContext = null;

    private static boolean debugMode = false;

    /**
     * Collects every pid greater than 0 seen by init; repeated init calls add to it and nothing in
     * this class removes entries.
     */
    private static HashSet<Integer> validPids = new HashSet<Integer>();

    public static DuVideoAdSDK.Callback callback = null;

    /**
     * Filled lazily by loadParams; once non-null, later changes to "key_vsdk_params" in PrefsStore
     * are not read again.
     */
    private static List<VsdkParam> paramsCache = null;
    /**
     * One manager per pid, shared by all loadNativeAds calls for that pid; the concurrent map
     * allows the unlocked lookups below.
     */
    private static final Map<Integer, DuNativeAdsManager> nativeAdsManagers = new ConcurrentHashMap<>();
    /**
     * Package-visible so AdReporter's send methods route through the same instance and its
     * log-level checks.
     */
    static VideoDataSource provider = new VideoDataSource() {
        @Override
        public List<VsdkParam> loadParams() {
            // A missing or empty stored string, or an empty array, returns null and leaves the
            // cache null, so the next call reads PrefsStore again. Example:
            // [{"name":"a","value":"1"}] yields a one-element list holding VsdkParam("a","1").
            if (null == paramsCache) {
                try {
                    final String cfg = PrefsStore.getString("key_vsdk_params", null);
                    if (TextUtils.isEmpty(cfg)) {
                        return null;
                    }
                    final JSONArray arr = new JSONArray(cfg);
                    final int size = arr.length();
                    if (size <= 0) {
                        return null;
                    }
                    final List<VsdkParam> cache = new ArrayList<VsdkParam>();
                    JSONObject o = null;
                    for (int i = 0; i < size; ++i) {
                        o = arr.optJSONObject(i);
                        // optString gives "" for a missing name or value. An element that is not
                        // an object leaves o null, and the exception that follows is caught below,
                        // so nothing is cached and null is returned.
                        cache.add(new VsdkParam(o.optString("name"), o.optString("value")));
                    }
                    // Wrapped as unmodifiable because the same list is returned to every caller.
                    paramsCache = Collections.unmodifiableList(cache);
                } catch (final Exception e) {
                    Log.e("DX-Toolbox-vSDK", AdLog.formatMessage("params ERROR", "no params available!\nno params available!" + e.getMessage()));
                }
            }

            return paramsCache;
        }

        @Override
        public List<String> loadSids(int pid) {
            // The raw stored string, which may be null, is handed to SidResolver for pid-specific
            // parsing.
            final String str = PrefsStore.getString("key_vsdk_sid_" + pid, null);
            final SidResolver.SidCache cache = SidResolver.resolve(pid,str);
            return cache.sids;
        }

        @Override
        public void loadNativeAds(Context context, int pid, AdListArrivalListener listener) {
            // The first check skips locking once a manager exists; the second check under the lock
            // stops two threads from each creating a manager for the same pid.
            if (nativeAdsManagers.get(pid) == null) {
                synchronized (nativeAdsManagers) {
                    if (nativeAdsManagers.get(pid) == null) {
                        final DuNativeAdsManager manager = new DuNativeAdsManager(context, pid, 20);
                        nativeAdsManagers.put(pid, manager);
                    }
                }
            }

            final DuNativeAdsManager manager = nativeAdsManagers.get(pid);
            // The listener is replaced on every call, so a shared manager only reports to the most
            // recent caller for that pid.
            manager.setListener(listener);
            manager.load();
        }

        @Override
        public void reportBehavior(Context context, String info) {
            /* if allowed. */
            if (3 <= PrefsStore.getLogLevel()) {
                // Behavior events need log level 3 or higher, while the two stats methods below
                // need only level 1.
                ToolStatsCore.getInstance(context).reportEvent("behavior",info,1);
            }
        }
        @Override
        public void reportStats(Context context, String key, String info) {
            if (1 <= PrefsStore.getLogLevel()) {
                ToolStatsCore.getInstance(context).reportEvent(key,info,0);
            }
        }
        @Override
        public void reportTypedStats(Context context, String key, String info) {
            if (1 <= PrefsStore.getLogLevel()) {
                ToolStatsCore.getInstance(context).reportEvent(key,info,1);
            }
        }
    };

    /**
     * Returns null when no parameters were ever stored or parsing failed.
     */
    public static List<VsdkParam> getParams() {
        return provider.loadParams();
    }

    public static List<String> getSidList(int pid) {
        return provider.loadSids(pid);
    }

    /** Whether the video SDK's debug lines are printed. */
    public static boolean isLogEnabled() {
        return DuVideoAdSDK.DEBUG;
    }

    /** Marks a debug line of the video SDK. */
    public static void debugLog() {
        isLogEnabled();
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getUtGid() {
        return PrefsStore.getString("ut_gid", null);
    }

    /**
     * Stores the current wall-clock time in milliseconds; init's config pull measures its delay
     * from this value.
     */
    public static void setVideoClientTime() {
        PrefsStore.putLong("ls_video_client", System.currentTimeMillis());
    }

    public static long getVideoClientTime() {
        return PrefsStore.getLong("ls_video_client");
    }

    public static String getVgAppId() {
        return PrefsStore.getString("vg_app_id", null);
    }

    public static String getIronsourceAppKey() {
        return PrefsStore.getString("ironsource_appkey", null);
    }

    /**
     * Per-pid keys are the prefix plus the decimal pid, so pid 7 reads "utid7"; init fills this
     * one from the JSON field "ut_pid", and getVgid's key from "vg_pid".
     */
    public static String getUtid(int pid) {
        return PrefsStore.getString("utid" + pid, null);
    }

    public static String getVgid(int pid) {
        return PrefsStore.getString("vgid" + pid, null);
    }

    public static String getFbid(int pid) {
        return PrefsStore.getString("fbid" + pid, null);
    }
    public static String getAmid(int pid) {
        return PrefsStore.getString("amid" + pid, null);
    }

    public static String getIntowowId(int pid) {
        return PrefsStore.getString("intowow_id" + pid, null);
    }

    public static String getApplovinZoneId(int pid) {
        return PrefsStore.getString("applovin_zone_id" + pid, null);
    }
    public static String getIronsourceId(int pid) {
        return PrefsStore.getString("ironsource_id" + pid, null);
    }

    public static void setVideoConfig(int pid, String s) {
        PrefsStore.putString("video_config_" + pid, s);
    }

    /**
     * Unlike the other getters, the default here is "" rather than null.
     */
    public static String getVideoConfig(int pid) {
        return PrefsStore.getString("video_config_" + pid, "");
    }

    public static void setVideoServerTime(long vst) {
        PrefsStore.putLong("ls_video_server", vst);
    }

    public static void updateVideoServerTime() {
        PrefsStore.putLong("ls_video_server", System.currentTimeMillis());
    }

    public static long getVideoServerTime() {
        return PrefsStore.getLong("ls_video_server");
    }

    /**
     * Guards the background setup so repeated init calls run it once; set only after the puller
     * thread has been started.
     */
    private static boolean initialized = false;

    /**
     * Load native ads and notify the arrival of new ads list
     * @param context the context
     * @param pid the pid
     * @param listener the listener
     */
    public static void loadNativeAds(Context context, int pid, AdListArrivalListener listener) {
        provider.loadNativeAds(context,pid,listener);
    }
    public static void init(final Context context,String data) {
        appContext = context;

        /* initialize the preferences store */
        PrefsStore.setPrefs(provider.getPrefs(context));

        try {
            // This IllegalArgumentException is not a JSONException, so it escapes init after
            // appContext and the prefs are already set, skipping lifecycle registration and
            // background setup.
            if (TextUtils.isEmpty(data)) {
                throw new IllegalArgumentException("pidsJson cannot be null");
            }
            JSONObject jsonRoot = new JSONObject(data);
            // A missing or non-array "video" value gives null and the loop is skipped.
            JSONArray videoList = jsonRoot.optJSONArray("video");

            final List<String> allGids = new ArrayList<String>();

            if (videoList != null) {
                for (int i = 0, leng = videoList.length(); i < leng; i++) {
                    // getJSONObject throws for a non-object element, ending the loop; values
                    // stored for earlier entries remain.
                    JSONObject videoObject = videoList.getJSONObject(i);

                    // pid defaults to -1 when absent.
                    int pid = videoObject.optInt("pid", -1);
                    String gid = videoObject.optString("ut_gid");
                    String ironsourceAppKey = videoObject.optString("ironsource_appkey");
                    String unityPlacementId = videoObject.optString("ut_pid");

                    String vgid = videoObject.optString("vg_pid");
                    String vgAppId = videoObject.optString("vg_app_id");

                    String fbId = videoObject.optString("fbid");
                    String amId = videoObject.optString("amid");

                    String intowowId = videoObject.optString("intowow_id");
                    String applovinZoneId = videoObject.optString("applovin_zone_id");
                    String ironsourceId = videoObject.optString("ironsource_id");
                    // These three app-wide keys are written for any entry, even one with no valid
                    // pid; across entries the last non-empty value wins.
                    if (!TextUtils.isEmpty(gid)) {
                        PrefsStore.putString("ut_gid",gid);
                    }
                    if (!TextUtils.isEmpty(vgAppId)) {
                        PrefsStore.putString("vg_app_id",vgAppId);
                    }
                    if (!TextUtils.isEmpty(ironsourceAppKey)) {
                        PrefsStore.putString("ironsource_appkey",ironsourceAppKey);
                    }

                    // Empty fields are skipped so a stored value is never overwritten with an
                    // empty one.
                    if(pid > 0) {
                        if (!TextUtils.isEmpty(fbId)) {
                            PrefsStore.putString("fbid" + pid,fbId);
                        }
                        if (!TextUtils.isEmpty(amId)) {
                            PrefsStore.putString("amid" + pid,amId);
                        }
                        if (!TextUtils.isEmpty(intowowId)) {
                            PrefsStore.putString("intowow_id" + pid,intowowId);
                        }

                        if (!TextUtils.isEmpty(applovinZoneId)) {
                            PrefsStore.putString("applovin_zone_id" + pid,applovinZoneId);
                        }
                        if (!TextUtils.isEmpty(ironsourceId)) {
                            PrefsStore.putString("ironsource_id" + pid,ironsourceId);
                        }
                        if (!TextUtils.isEmpty(unityPlacementId)) {
                            PrefsStore.putString("utid" + pid,unityPlacementId);
                        }
                        if (!TextUtils.isEmpty(vgid)) {
                            PrefsStore.putString("vgid" + pid,vgid);
                            // Only "vg_pid" values are gathered for the combined list.
                            allGids.add(vgid);
                        }
                        validPids.add(pid);
                    }
                }
            }

            // Guarded because saveVgids trims a trailing separator and would fail on an empty
            // list; a non-empty list replaces any earlier stored one.
            if (!allGids.isEmpty()) {
                saveVgids(allGids);
            }
        } catch (JSONException e) {
            Log.e("DX-Toolbox-vSDK", AdLog.formatMessage("JSON parse Exception", e.getMessage()));
        }

        /* register activity lifecycle callbacks. */
        final AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
        try {
            Application application = null;
            // Accepts either an Application or any context whose application context is one;
            // otherwise the callbacks cannot be registered.
            if (context instanceof Application) {
                application = (Application) context;
            } else {
                final Context appCtx = context.getApplicationContext();
                if (appCtx instanceof Application) {
                    application = (Application) appCtx;
                }
            }
            if (application != null) {
                application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
                // getInstance reads this flag to warn when lifecycle events are not arriving.
                AppLifecycleTracker.registered = true;
            } else {
                Log.e(AppLifecycleTracker.TAG, "not Application instance is achieved, malfunction of some mediation SDK may be found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* finish initialization in the background. */
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads the class by name only to check that it is present on the classpath.
                    Class.forName("com.duapps.ad.base.DuAdNetwork");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e("DU_VIDEO_ENV_ERROR","cannot find DuAdNetwork, du video sdk cannot function normally without its support");
                }

                // A stored value of 0 or less, or no value at all since the default is 0, produces
                // the error logs.
                if(PrefsStore.getInt("du_ad_network_init", 0) <= 0) {
                    Log.e("DU_VIDEO_ENV_ERROR","cannot find DuAdNetwork libs, du video sdk cannot function normally without its support");
                    Log.e("DU_VIDEO_ENV_ERROR","cannot find DuAdNetwork libs, du video sdk cannot function normally without its support");
                }

                // Refreshed on every init call, even after the one-time setup below has run.
                NetworkStateReceiver.currentNetworkAvailable = SystemUtils.isNetworkAvailable(context);

                if (!initialized) {
                    new StringBuilder().append("currentNetworkAvailable: ").append(NetworkStateReceiver.currentNetworkAvailable).toString();

                    DownloadManager.getInstance().init(context, ".ducache" + File.separator + ".video");

                    // Disk cache of 30 * 1024 * 1024 = 31457280 bytes.
                    ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(context).diskCacheSize(30 * 1024 * 1024).build();
                    ImageLoader.getInstance().init(cfg);

                    /* schedule the video config pull. */
                    new HandlerThread("vcPuller", 10) {
                        @Override
                        protected void onLooperPrepared() {
                            super.onLooperPrepared();
                            // Created here because the handler needs this thread's looper, which
                            // exists only once the looper is prepared.
                            final VcPullerHandler vcph = new VcPullerHandler(context, getLooper());
                            // With no network nothing is scheduled during this init.
                            if (SystemUtils.isNetworkAvailable(vcph.context)) {
                                final long lst = getVideoClientTime();
                                final long now = System.currentTimeMillis();
                                final long dur = now - lst;
                                // A stored time later than now means the clock moved backwards;
                                // the stored time is reset to now and no pull is scheduled this
                                // time.
                                if (dur < 0) {
                                    setVideoClientTime();
                                } else {
                                    // 28800000 ms is 8 hours. Example: a pull 3 hours ago gives
                                    // dur 10800000 and delay 18000000 (5 hours); anything older
                                    // than 8 hours gives delay 0.
                                    final long delay = dur > 28800000 ? 0 : 28800000 - dur;
                                    vcph.sendEmptyMessageDelayed(9, delay);
                                }
                            }
                        }
                    }.start();

                    initialized = true;
                }
            }
        });
    }

    /**
     * "prod" clears debugMode, "dev" and "test" set it, and any other value leaves it unchanged;
     * the value is passed to VcPullerHandler in every case.
     */
    public static void setEnvironment(String env) {
        VcPullerHandler.setEnvironment(env);
        if("prod".equals(env)) {
            debugMode =false;
        } else if("dev".equals(env) || "test".equals(env)) {
            debugMode = true;
        }
    }

    /**
     * Returns the live set, so callers see pids added by later init calls.
     */
    public static HashSet<Integer> getValidPids() {
        return validPids;
    }

    /**
     * Example: ["a","b"] builds "a#b#" and the trim stores "a#b". The list must be non-empty,
     * since setLength(-1) would throw.
     */
    private static void saveVgids(List<String> allGids) {
        final StringBuilder sb = new StringBuilder();
        for(int i = 0, size = allGids.size(); i < size; ++i) {
            sb.append(allGids.get(i)).append("#");
        }
        sb.setLength(sb.length() - 1);
        PrefsStore.putString("all_vgid",sb.toString());
    }

    /**
     * Splits the value saveVgids stored; returns null when nothing is stored.
     */
    public static String[] getAllVgids() {
        final String str = PrefsStore.getString("all_vgid",null);
        if (!TextUtils.isEmpty(str)) {
            return str.split("#");
        }

        return null;
    }

    /**
     * Intentionally empty.
     */
    public static void doNothing() {
        /*no-op**/
    }
}
