package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * What happens to one ad: loaded, failed, clicked, and for full-screen ads shown and closed.
 */
public abstract class DuAdDataCallBack {
    public abstract void onAdLoaded(NativeAd ad);

    public abstract void onAdError(AdError error);

    public abstract void onAdClick();

    /**
     * Empty by default; only full-screen ads call these, so other listeners need not override
     * them.
     */
    public void onAdDisplayed() {
    }

    public void onAdDismissed() {
    }
}
