package com.duapps.ad.list;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

public interface AdListArrivalListener {
    /**
     * Each load ends in one of these two calls.
     */
    void onAdLoaded(List<NativeAd> ads);

    void onAdError(AdError error);
}
