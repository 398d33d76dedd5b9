package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for Facebook Audience Network's RewardedVideoAd: loadAd takes the stand-in backend's
 * "fbvideo" fill for the placement (onAdLoaded, or onError 1001, on the main thread); show() runs
 * the ad's whole life at once: impression, clicked when the fill says "click", completed unless it
 * says "skip", closed. An ad shows once.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private JSONObject fill;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.firstFill("fbvideo", placementId);
            if (listener == null) {
                return;
            }
            if (fill == null) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return fill != null;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        JSONObject shown = fill;
        fill = null;
        if (shown == null || destroyed || listener == null) {
            return false;
        }
        // Every callback fires inside show(), before it returns, while the SDK calls them later as
        // the video plays.
        listener.onLoggingImpression(this);
        if (shown.optBoolean("click")) {
            listener.onAdClicked(this);
        }
        if (!shown.optBoolean("skip")) {
            listener.onRewardedVideoCompleted();
        }
        listener.onRewardedVideoClosed();
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
