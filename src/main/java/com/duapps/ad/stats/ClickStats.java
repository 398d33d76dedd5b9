package com.duapps.ad.stats;

import android.content.Context;

import com.daldato.library.dnet.NetworkThreadHelper;
import com.duapps.ad.AdDataFilter;
import com.duapps.ad.entity.AdData;

/**
 * Shows and clicks of own-server ads: a stats event each, and the ad's own tracking URLs.
 */
public class ClickStats {

    public static void reportShow(Context context, StatsWrapper wrapper) {
        AdData data = wrapper.adData;
        AdDataFilter.markShown(data);
        StatsReporter.report(context, "show", "id", data.id, "sid", data.sid);
    }

    public static void reportImpressionTracking(Context context, AdData data) {
        track(context, data.impressionUrls);
    }

    public static void reportClickTracking(Context context, AdData data) {
        track(context, data.clickUrls);
    }

    private static void track(Context context, String[] urls) {
        for (String url : urls) {
            NetworkThreadHelper.getInstance().commonGet(context, 0, url, ToolStatsCore.IGNORE);
        }
    }
}
