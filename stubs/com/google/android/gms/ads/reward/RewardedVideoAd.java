package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;
import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;

/**
 * Stand-in for Google Mobile Ads' rewarded video: loadAd takes the stand-in backend's "admobv"
 * fill for the ad unit (loaded, or failed 3, on the main thread); show() runs the ad's whole life
 * at once: opened, started, left the app when the fill says "click", completed and rewarded unless
 * it says "skip", closed. An ad shows once.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private JSONObject fill;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.firstFill("admobv", adUnitId);
            if (listener == null) {
                return;
            }
            if (fill == null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return fill != null;
    }

    public void show() {
        JSONObject shown = fill;
        fill = null;
        if (shown == null || listener == null) {
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        if (shown.optBoolean("click")) {
            listener.onRewardedVideoAdLeftApplication();
        }
        if (!shown.optBoolean("skip")) {
            listener.onRewardedVideoCompleted();
            // The reward type is fixed here, while Google's comes from the ad unit settings.
            listener.onRewarded(new RewardItem("coins", shown.optInt("reward", 1)));
        }
        listener.onRewardedVideoAdClosed();
    }
}
