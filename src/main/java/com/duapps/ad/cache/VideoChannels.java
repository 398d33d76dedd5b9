package com.duapps.ad.cache;

/** The rewarded-video channels the SDK has. */
public class VideoChannels {
    /**
     * Lower-case channel names; a slot's priority list holds strings like these.
     */
    public static final String[] supportedChannels = {"download", "facebook", "admobv", "unity", "vungle",
            "intowow", "ironsource", "applovinvideo"};
}
