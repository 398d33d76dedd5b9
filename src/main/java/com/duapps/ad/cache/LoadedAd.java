package com.duapps.ad.cache;

import android.content.Context;

import com.vungle.publisher.VunglePub;

/** A loaded Vungle placement, shown by Vungle's player. */
public class LoadedAd extends BaseRewardAdapter {
    private final String placementId;

    public LoadedAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public void show(Context context, int sid) {
        // Unlike the Facebook and Intowow handles, this plays without checking readiness.
        VunglePub.getInstance().playAd(placementId);
    }

    @Override
    public boolean isReady() {
        // Asked of Vungle on each call, so readiness can change without this object changing.
        return VunglePub.getInstance().isAdPlayable(placementId);
    }
}
