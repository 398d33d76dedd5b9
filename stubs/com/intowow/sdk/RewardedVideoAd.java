package com.intowow.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for Intowow's RewardedVideoAd: loadAd takes the stand-in backend's "intowow" fill for
 * the placement (loaded, or error 1001, on the main thread); show() runs the ad's whole life at
 * once: displayed, impression, video start, progress at each quarter, clicked when the fill says
 * "click", video end and rewarded unless it says "skip", dismissed. An ad shows once.
 */
public class RewardedVideoAd implements Ad {
    public interface RewardedVideoAdListener {
        void onAdLoaded(Ad ad);

        void onAdClicked(Ad ad);

        void onAdImpression(Ad ad);

        void onError(Ad ad, AdError error);

        void onRewarded(Ad ad);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onRewardedVideoDisplayed(Ad ad);

        void onRewardedVideoDismissed(Ad ad);

        void onVideoStart(Ad ad);

        void onVideoProgress(Ad ad, int total, int current);

        void onVideoEnd(Ad ad);
    }

    private final String placement;
    private RewardedVideoAdListener listener;
    private JSONObject fill;

    public RewardedVideoAd(Context context, String placement) {
        this.placement = placement;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(long timeoutMillis, RequestInfo info) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.firstFill("intowow", placement);
            if (listener == null) {
                return;
            }
            if (fill == null) {
                listener.onError(this, new AdError(AdError.NO_FILL, "No fill"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        fill = null;
        listener = null;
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
        boolean skip = shown.optBoolean("skip");
        int total = 20000;
        listener.onRewardedVideoDisplayed(this);
        listener.onAdImpression(this);
        listener.onVideoStart(this);
        for (int quarter = 1; quarter <= (skip ? 1 : 3); quarter++) {
            listener.onVideoProgress(this, total, total * quarter / 4);
        }
        if (shown.optBoolean("click")) {
            listener.onAdClicked(this);
        }
        if (!skip) {
            listener.onVideoEnd(this);
            listener.onRewarded(this);
        }
        listener.onRewardedVideoDismissed(this);
    }
}
