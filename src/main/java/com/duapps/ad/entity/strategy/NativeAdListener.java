package com.duapps.ad.entity.strategy;

import com.duapps.ad.AdError;

public interface NativeAdListener {
    void onAdLoaded(NativeAd ad);

    /**
     * The strategy may be LOADER_STRATEGY, standing for the loader itself.
     */
    void onAdClick(AdStrategy strategy);

    void onAdError(AdStrategy strategy, AdError error);
}
