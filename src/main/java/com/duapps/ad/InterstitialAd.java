package com.duapps.ad;

/**
 * The interstitial channels that {@link ChannelPullController} can create.
 */
public class InterstitialAd {
    /**
     * Must name the same interstitial channels as ChannelPullController.createStrategy; null gives
     * false.
     */
    public static boolean isSupported(String channel) {
        return "fbis".equals(channel) || "alis".equals(channel) || "isis".equals(channel)
                || "admobis".equals(channel);
    }
}
