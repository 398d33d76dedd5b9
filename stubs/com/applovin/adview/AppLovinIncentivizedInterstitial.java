package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/**
 * Stand-in for AppLovin's rewarded (incentivized) interstitial: preload takes the stand-in
 * backend's "applovin" fill for the zone (the interstitial size's label without one); show runs the
 * ad's whole life at once: displayed, playback began, clicked when the fill says "click", playback
 * ended and reward verified (the fill's "reward" amount) unless it says "skip", hidden.
 */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) {
                    listener.adReceived(received);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            AppLovinSdk.getInstance(null).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        } else {
            AppLovinSdk.getInstance(null).getAdService().loadNextAdForZoneId(zoneId, keep);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
            AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        AppLovinAd shown = ad;
        ad = null;
        if (shown == null) {
            return;
        }
        boolean skipped = shown.isSkippedWhenShown();
        if (display != null) {
            display.adDisplayed(shown);
        }
        if (playback != null) {
            playback.videoPlaybackBegan(shown);
        }
        if (shown.isClickedWhenShown() && click != null) {
            click.adClicked(shown);
        }
        if (playback != null) {
            // percentViewed is fixed at 30 or 100 here, unlike the SDK, which reports how much of
            // the video was watched.
            playback.videoPlaybackEnded(shown, skipped ? 30 : 100, !skipped);
        }
        if (!skipped && reward != null) {
            reward.userRewardVerified(shown, Collections.singletonMap("amount", shown.getRewardAmount()));
        }
        if (display != null) {
            display.adHidden(shown);
        }
    }

    public void dismiss() {
        ad = null;
    }
}
