package com.duapps.ad.stats;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels' load and poll results, sent as "stats" events.
 */
public class StatsReporter {

    /**
     * pairs alternate name and value: report(c, "poll", "sid", 7, "result", "OK") sends
     * {"key":"poll","sid":7,"result":"OK"}.
     */
    static void report(Context context, String key, Object... pairs) {
        try {
            JSONObject json = new JSONObject().put("key", key);
            // An odd count drops the last item, and a name equal to "key" replaces the event key.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Each name must be a String, else a ClassCastException is thrown.
                json.put((String) pairs[i], pairs[i + 1]);
            }
            // Count is always 1: one event per call.
            ToolStatsCore.getInstance(context).reportEvent("stats", json.toString(), 1);
        } catch (JSONException e) {
            // Bad pairs, such as a null name or a non-finite number, come back as
            // IllegalArgumentException, not a checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /** The notification ad's video is loaded. */
    public static void reportVideoLoad(Context context) {
        // No pairs: the event holds only its key.
        report(context, "novl");
    }

    public static void reportNotificationShow(Context context, int uiType, int dataKey) {
        // "ui" and "data" hold the two ints as given.
        report(context, "nos", "ui", uiType, "data", dataKey);
    }

    public static void reportNotificationClick(Context context, int uiType, int dataKey) {
        report(context, "noc", "ui", uiType, "data", dataKey);
    }

    /** The own server answered no ad for the slot. */
    public static void reportNoFill(Context context, int sid) {
        report(context, "nofill", "sid", sid);
    }

    /** An ad was asked of a channel's cache: "OK" or "FAIL". */
    public static void reportPoll(Context context, String result, int sid) {
        report(context, "poll", "sid", sid, "result", result);
    }

    /** A page of the ad list left nothing to show. */
    public static void reportEmptyAdList(Context context, int sid) {
        report(context, "empty_list", "sid", sid);
    }

    /** A download-list load left nothing to cache. */
    public static void reportEmptyCache(Context context, int sid) {
        report(context, "empty_cache", "sid", sid);
    }

    /** A download-list load cached ads ("OK") or none ("FAIL"). */
    public static void reportCacheResult(Context context, String result, int sid) {
        report(context, "cache", "sid", sid, "result", result);
    }

    /** A Facebook native load ended: 200 or Facebook's error code, after ms. */
    public static void reportFbLoadResult(Context context, int code, long ms, int sid) {
        report(context, "fb_load", "sid", sid, "code", code, "ms", ms);
    }

    /** A Facebook interstitial load ended: 200 or Facebook's error code, after ms. */
    public static void reportFbisLoadResult(Context context, int sid, int code, long ms) {
        report(context, "fbis_load", "sid", sid, "code", code, "ms", ms);
    }

    /** An interstitial was asked of the Facebook interstitial cache: "OK" or "FAIL". */
    public static void reportFbisFetchResult(Context context, String result, int sid) {
        report(context, "fbis_fetch", "sid", sid, "result", result);
    }

    /** An ad was asked of a network channel's cache: "OK" or "FAIL". */
    public static void reportFetchResult(Context context, String result, int sid) {
        report(context, "fetch", "sid", sid, "result", result);
    }

    /** A network interstitial load ended: 200 or the network's error code, after ms. */
    public static void reportLoadResult(Context context, int sid, int code, long ms) {
        report(context, "load", "sid", sid, "code", code, "ms", ms);
    }

    /** An interstitial was asked of a network channel's cache: "OK" or "FAIL". */
    public static void reportNativeResult(Context context, String result, int sid) {
        report(context, "native_fetch", "sid", sid, "result", result);
    }

    /** An AdMob banner load ended: 200 or AdMob's error code, after ms. */
    public static void reportAdmobLoad(Context context, int sid, int code, long ms) {
        report(context, "admob_load", "sid", sid, "code", code, "ms", ms);
    }

    /** A banner was asked of the AdMob banner pool: "OK" or "FAIL". */
    public static void reportAdmobPoll(Context context, String result, int sid) {
        report(context, "admob_poll", "sid", sid, "result", result);
    }

    /** An AdMob interstitial load ended: 200 or AdMob's error code, after ms. */
    public static void reportAdmobInterstitialFill(Context context, int sid, int code, long ms) {
        report(context, "admobis_load", "sid", sid, "code", code, "ms", ms);
    }

    /** An interstitial was asked of the AdMob interstitial pool: "OK" or "FAIL". */
    public static void reportAdmobInterstitialFetch(Context context, String result, int sid) {
        report(context, "admobis_fetch", "sid", sid, "result", result);
    }

    /** An AdX native load ended: 200 or AdMob's error code, after ms. */
    public static void reportAdxLoad(Context context, int sid, int code, long ms) {
        report(context, "adx_load", "sid", sid, "code", code, "ms", ms);
    }

    /** An ad was asked of the AdX pool: "OK" or "FAIL". */
    public static void reportAdxPoll(Context context, String result, int sid) {
        report(context, "adx_poll", "sid", sid, "result", result);
    }
}
