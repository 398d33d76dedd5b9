package com.duapps.ad.cache;

import android.content.Context;

import com.intowow.sdk.RewardedVideoAd;

/** A loaded Intowow rewarded video, shown by Intowow's player. */
public class IntowowAdWrapper extends BaseRewardAdapter {
    private RewardedVideoAd ad;

    public IntowowAdWrapper(RewardedVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public String getName() {
        return "intowow";
    }

    @Override
    public void show(Context context, int sid) {
        // Nothing is shown unless the ad is loaded.
        if (isReady()) {
            ad.show();
        }
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.isLoaded();
    }

    @Override
    public boolean dismiss() {
        // After this isReady is false and show does nothing.
        ad = null;
        return true;
    }
}
