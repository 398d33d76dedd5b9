package com.duapps.ad.stats;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels' load and poll results, sent as "stats" events.
 */
public class StatsReporter {

    static void report(Context context, String key, Object... pairs) {
        try {
            JSONObject json = new JSONObject().put("key", key);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            ToolStatsCore.getInstance(context).reportEvent("stats", json.toString(), 1);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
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
}
