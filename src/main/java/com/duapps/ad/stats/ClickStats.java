package com.duapps.ad.stats;

import android.content.Context;

import com.daldato.library.dnet.NetworkThreadHelper;
import com.duapps.ad.AdDataFilter;
import com.duapps.ad.entity.AdData;

/**
 * Shows, clicks and closes of ads: a stats event each, and the own server ads' tracking URLs.
 */
public class ClickStats {

    /**
     * Only own-server ads are marked shown; the event is sent for every channel.
     */
    public static void reportShow(Context context, AdStatsData data) {
        if (data.adData != null) {
            AdDataFilter.markShown(data.adData);
        }
        StatsReporter.report(context, "show", "channel", data.channel, "id", data.id, "sid", data.sid);
    }

    /**
     * Slot-only form: the event has no channel or id.
     */
    public static void reportShow(Context context, int sid) {
        StatsReporter.report(context, "show", "sid", sid);
    }

    /** The result of showing a full-screen ad: 200 shown, -1 not. */
    public static void reportShowResult(Context context, int sid, int code) {
        StatsReporter.report(context, "show_result", "sid", sid, "code", code);
    }

    /** A named event of a slot, such as a game exit dialog's button. */
    public static void report(Context context, String key, int sid) {
        StatsReporter.report(context, key, "sid", sid);
    }

    /** An AdX ad's view was registered. */
    public static void reportView(Context context, int sid) {
        StatsReporter.report(context, "view", "sid", sid);
    }

    /** A banner load found no network. */
    public static void reportNetworkError(Context context, int sid) {
        StatsReporter.report(context, "network_error", "sid", sid);
    }

    public static void reportClick(Context context, AdStatsData data) {
        StatsReporter.report(context, "click", "channel", data.channel, "id", data.id, "sid", data.sid);
    }

    public static void reportClick(Context context, int sid) {
        StatsReporter.report(context, "click", "sid", sid);
    }

    public static void reportClose(Context context, int sid) {
        StatsReporter.report(context, "close", "sid", sid);
    }

    public static void reportImpressionTracking(Context context, AdData data) {
        track(context, data.impressionUrls);
    }

    public static void reportClickTracking(Context context, AdData data) {
        track(context, data.clickUrls);
    }

    private static void track(Context context, String[] urls) {
        // Each URL is requested once; the result is only logged, never retried.
        for (String url : urls) {
            NetworkThreadHelper.getInstance().commonGet(context, 0, url, ToolStatsCore.IGNORE);
        }
    }
}
