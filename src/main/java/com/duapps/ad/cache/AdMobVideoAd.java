package com.duapps.ad.cache;

import android.content.Context;

/** The AdMob rewarded video loaded for a slot, shown by AdMob's player. */
public class AdMobVideoAd extends BaseRewardAdapter {
    @Override
    public String getName() {
        return "admobv";
    }

    @Override
    public void show(Context context, int sid) {
        // Readiness and play go through AdmobVideoHelper; this handle holds no ad of its own.
        AdmobVideoHelper.play(sid);
    }

    @Override
    public boolean isReady() {
        return AdmobVideoHelper.isLoaded();
    }
}
