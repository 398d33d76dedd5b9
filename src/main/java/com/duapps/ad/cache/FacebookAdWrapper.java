package com.duapps.ad.cache;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;

/** A loaded Facebook rewarded video, shown by Facebook's own player. */
public class FacebookAdWrapper extends BaseRewardAdapter {
    private RewardedVideoAd ad;

    public FacebookAdWrapper(RewardedVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public void show(Context context, int sid) {
        // An unloaded or invalidated ad is skipped silently.
        if (isReady()) {
            ad.show();
        }
    }

    @Override
    public boolean isReady() {
        // An invalidated ad reports not ready, so canShow lets the cache drop it.
        return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
    }

    @Override
    public boolean dismiss() {
        // After this isReady is false and show does nothing.
        ad = null;
        return true;
    }
}
