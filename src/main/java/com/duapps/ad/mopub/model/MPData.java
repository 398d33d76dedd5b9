package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/**
 * One MoPub native ad as its ad unit answered it.
 */
public class MPData {
    /** How long an ad stays showable after it was loaded: one hour. */
    static final long VALID_MILLIS = 60 * 60 * 1000L;

    public String adUnitId;
    public String title;
    public String body;
    public String callToAction;
    public String iconUrl;
    public String coverImageUrl;
    public float starRating;
    /** Where a click goes; requesting it also counts the click. */
    public String clickUrl;
    public JSONArray impressionUrls;
    public String extraData;
    /**
     * Set when the object is made, so validity counts from construction.
     */
    public long loadTime = System.currentTimeMillis();

    /**
     * Valid for 0 <= age < 3,600,000 ms; a clock set back makes it invalid.
     */
    public boolean isValid() {
        long age = System.currentTimeMillis() - loadTime;
        return age >= 0 && age < VALID_MILLIS;
    }
}
