/*
 * Holds one loaded AppLovin incentivized interstitial together with the loader's reward, playback,
 * display and click listeners. This lets the ad be shown later while the loader still receives its
 * callbacks. Readiness is asked of the interstitial. dismiss drops every reference, after which
 * isReady returns false and show does nothing.
 */
package com.duapps.ad.cache;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public final class AppLovinVideoAd implements AdLoadListener {

    private AppLovinIncentivizedInterstitial interstitial;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinVideoAd(AppLovinIncentivizedInterstitial interstitial, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener
            playbackListener, AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        this.interstitial = interstitial;
        this.rewardListener = rewardListener;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        this.clickListener = clickListener;
    }

    @Override
    public final String getName() {
        return "applovinvideo";
    }

    @Override
    public final void show(Context ctx, int sid) {
        if (interstitial != null) {
            // The four listeners are the ones the loader built, so playback, reward and click
            // events during the show update the loader's state; the report is sent with 0 after
            // show is called.
            interstitial.show(ctx, rewardListener, playbackListener, displayListener, clickListener);
            AdReporter.reportApplovin(ctx, sid, 0);
        }
    }

    @Override
    public final boolean canShow() {
        return isReady();
    }

    @Override
    public final boolean dismiss() {
        // Returns true even when there was nothing to dismiss.
        if (interstitial != null) {
            interstitial.dismiss();
        }
        interstitial = null;
        rewardListener = null;
        playbackListener = null;
        displayListener = null;
        clickListener = null;
        return true;
    }

    @Override
    public final boolean isReady() {
        // A null interstitial, whether from dismiss or from construction, reads as not ready.
        return interstitial == null ? false : interstitial.isAdReadyToDisplay();
    }

}
