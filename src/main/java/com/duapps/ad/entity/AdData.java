package com.duapps.ad.entity;

/**
 * One ad from the SDK's own ad server.
 */
public class AdData {
    /** How long an ad stays showable after it was fetched: one hour. */
    static final long VALID_MILLIS = 60 * 60 * 1000L;

    public long id;
    public int sid;
    public String pkgName;
    public String title;
    public String body;
    public String callToAction;
    public String coverImageUrl;
    public String iconUrl;
    public String socialContext;
    public String sourceType;
    /** Where a click takes the user. */
    public String url;
    public String[] impressionUrls;
    public String[] clickUrls;
    /** 2 marks a video ad. */
    public int materialType;
    /** A video ad's video, and how long it plays before it may be skipped (ms). */
    public String videoUrl;
    /**
     * In ms, like the DuVideoController made from it.
     */
    public int keyMillis;
    /** When the ad was fetched (System.currentTimeMillis()). */
    public long fetchTime;

    /**
     * True only while 0 <= age < 3,600,000 ms: an ad fetched at t is valid until t + 3,599,999 ms.
     */
    public boolean isValid() {
        long age = System.currentTimeMillis() - fetchTime;
        // A negative age, when the clock was set back, counts as not valid.
        return age >= 0 && age < VALID_MILLIS;
    }
}
