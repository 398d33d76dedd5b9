/*
 * Shows an IronSource rewarded video for one placement. show first records the placement with
 * IronSourceManager so the SDK's callbacks reach the matching loader, then reports event 0.
 */
package com.duapps.ad.cache;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;

public class IronSourceRewardAdapter extends BaseRewardAdapter {
    private final String placement;
    private static final String TAG = IronSourceRewardAdapter.class.getSimpleName();

    public IronSourceRewardAdapter(String placement) {
        this.placement = placement;
    }

    @Override
    public String getName() {
        return "ironsource";
    }

    @Override
    public void show(Context context, int adPostionId) {
        IronSourceManager.setCurrentPlacement(this.placement);
        AdLog.debug(TAG, "showRewardedVideo , " + this.placement);
        IronSource.showRewardedVideo(this.placement);
        AdReporter.reportIronsource(context, adPostionId, 0);
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK as a whole, not from this adapter's placement.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean canShow() {
        return false;
    }
}
