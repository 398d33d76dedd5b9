package com.duapps.ad;

/**
 * The app's listener of a DuNativeAd.
 */
public interface DuAdListener {
    void onAdLoaded(DuNativeAd ad);

    /**
     * The DuNativeAd is passed back so one listener can serve several ads.
     */
    void onError(DuNativeAd ad, AdError error);

    void onClick(DuNativeAd ad);
}
