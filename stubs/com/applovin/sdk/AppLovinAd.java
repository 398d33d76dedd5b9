package com.applovin.sdk;

import org.json.JSONObject;

/** Stand-in for AppLovin's AppLovinAd (the SDK cannot be had here): one ad of a zone's fill. */
public class AppLovinAd {
    final String zoneId;
    final JSONObject fill;

    AppLovinAd(String zoneId, JSONObject fill) {
        this.zoneId = zoneId;
        this.fill = fill;
    }

    /** Whether the user skips the ad's video, as the fill says. */
    public boolean isSkippedWhenShown() {
        return fill.optBoolean("skip");
    }

    /** Whether showing the ad also clicks it, as the fill says. */
    public boolean isClickedWhenShown() {
        return fill.optBoolean("click");
    }

    /** The reward amount the fill gives ("reward"), 1 when it gives none. */
    public String getRewardAmount() {
        return String.valueOf(fill.optInt("reward", 1));
    }
}
