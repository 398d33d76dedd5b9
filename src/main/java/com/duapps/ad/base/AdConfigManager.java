package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The native side of the SDK's config (see DuAdNetwork): per pid its channel order, cache size
 * and timeouts, and the refill switches.
 */
public class AdConfigManager {
    /**
     * Defaults in ms for a pid lacking "timeout" or "load_timeout".
     */
    private static final long DEFAULT_TIMEOUT = 5000;
    private static final long DEFAULT_LOAD_TIMEOUT = 10000;

    private static AdConfigManager instance;

    /**
     * The context is never read. Every caller shares one instance, which is created on the first
     * call under the class lock.
     */
    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * Returns the first "native" entry whose "pid" equals pid. With no such array or no match it
     * returns an empty object, so each getter falls back to its default rather than meeting null.
     */
    JSONObject pid(int pid) {
        JSONArray list = DuAdNetwork.getConfig().optJSONArray("native");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optInt("pid") == pid) {
                return o;
            }
        }
        return new JSONObject();
    }

    /** The pid's channels, in the order they are tried. */
    public List<String> getChannels(int pid) {
        List<String> channels = new ArrayList<String>();
        // A pid without "channels" gives an empty list, never null.
        JSONArray order = pid(pid).optJSONArray("channels");
        for (int i = 0; order != null && i < order.length(); i++) {
            channels.add(order.optString(i));
        }
        return channels;
    }

    /** How many ads each channel of the pid keeps loaded. */
    public int getCacheSize(int pid) {
        // A pid without "cache_size" keeps one ad per channel.
        return pid(pid).optInt("cache_size", 1);
    }

    /** How long one channel's load may take, ms. */
    public long getTimeout(int pid) {
        return pid(pid).optLong("timeout", DEFAULT_TIMEOUT);
    }

    /** How long an app's load() waits for an ad, ms. */
    public long getLoadTimeout(int pid) {
        return pid(pid).optLong("load_timeout", DEFAULT_LOAD_TIMEOUT);
    }

    /** The pid's IronSource app key. */
    public String getAppKey(int pid) {
        // Absent key gives null rather than an empty string.
        return pid(pid).optString("is_app_key", null);
    }

    /** The AdX content URL of the pid, or null. */
    public String getContentUrl(int pid) {
        return pid(pid).optString("content_url", null);
    }

    /** Whether banner carousel reloads are switched on for this app. */
    public boolean isCarouselEnabled() {
        // Read from the top level of the config, so it applies to all pids.
        return DuAdNetwork.getConfig().optBoolean("carousel_enabled", false);
    }

    /** The banner carousel setting {"switch": mode, "interval": seconds}, or null. */
    public String getBannerCarouselConfig() {
        JSONObject carousel = DuAdNetwork.getConfig().optJSONObject("banner_carousel");
        return carousel == null ? null : carousel.toString();
    }

    /** Whether taking an ad out of a channel's cache starts its refill. */
    public boolean shouldRefreshOnFetch() {
        // On unless the config sets "refresh_on_fetch" to false.
        return DuAdNetwork.getConfig().optBoolean("refresh_on_fetch", true);
    }

    /** The install referrer's verdict on the user, kept with the ad config. */
    public void setOrganicUser(boolean organic) {
        try {
            // Writes into the shared object getConfig returns, so every later reader sees
            // "organic_user". The key is a constant, so the checked exception is rethrown
            // unchecked.
            DuAdNetwork.getConfig().put("organic_user", organic);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
