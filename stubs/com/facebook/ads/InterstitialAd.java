package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd: loadAd() takes the stand-in backend's
 * "fbis" fill for the placement (onAdLoaded, or onError 1001 no fill, on the main thread); show()
 * runs the ad's whole life at once: displayed, impression, clicked when the fill says "click",
 * dismissed. An ad shows once.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private JSONObject fill;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.firstFill("fbis", placementId);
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

    /**
     * True only after destroy() in this stub; Facebook's also reports loaded ads that have since
     * expired.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (fill == null || destroyed) {
            return false;
        }
        JSONObject shown = fill;
        fill = null;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            if (shown.optBoolean("click")) {
                listener.onAdClicked(this);
            }
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        fill = null;
    }
}
