package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/** What an impression report of a MoPub ad sends. */
public class ImpressionData {
    public String adUnitId;
    public String clickUrl;
    /**
     * Kept as the JSON array the ad unit answered.
     */
    public JSONArray impressionUrls;
    public String extraData;
}
