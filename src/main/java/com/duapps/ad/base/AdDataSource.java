package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad networks' ids of each pid, from the SDK's config (see DuAdNetwork).
 */
public class AdDataSource {
    /**
     * Created eagerly; the context passed to getInstance is ignored.
     */
    private static final AdDataSource INSTANCE = new AdDataSource();

    public static AdDataSource getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Reads a string array under key from the pid's native entry. A missing array gives an empty
     * list, never null.
     */
    private List<String> ids(int pid, String key) {
        List<String> ids = new ArrayList<String>();
        // Passing null is fine because AdConfigManager's getInstance does not read its context.
        JSONArray array = AdConfigManager.getInstance(null).pid(pid).optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** The Facebook native placement. */
    public String getPlacementId(int pid) {
        // Absent key gives null, not an empty string.
        return AdConfigManager.getInstance(null).pid(pid).optString("fb_placement_id", null);
    }

    public List<String> getFbInterstitialIds(int pid) {
        return ids(pid, "fb_interstitial_ids");
    }

    public List<String> getMopubIds(int pid) {
        return ids(pid, "mopub_ids");
    }

    public List<String> getApplovinInterstitialIds(int pid) {
        return ids(pid, "applovin_zone_ids");
    }

    /** The IronSource interstitial placements. */
    public List<String> getPlacementNames(int pid) {
        return ids(pid, "is_placements");
    }

    /** The AdMob banner ad units. */
    public List<String> getAdUnitIds(int pid) {
        return ids(pid, "admob_banner_ids");
    }

    public List<String> getAdmobInterstitialIds(int pid) {
        return ids(pid, "admob_interstitial_ids");
    }

    /** The AdX native ad unit. */
    public String getAdUnitId(int pid) {
        return AdConfigManager.getInstance(null).pid(pid).optString("adx_unit_id", null);
    }

    /** Where MoPub native ads are asked for: {url}?id={ad unit}. */
    public String getMopubAdUrl() {
        // Top-level config value, shared by all pids; null when absent.
        return DuAdNetwork.getConfig().optString("mopub_ad_url", null);
    }
}
