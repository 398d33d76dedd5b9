package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: loadAd takes the stand-in backend's
 * "admobis" fill for the ad unit (onAdLoaded, or onAdFailedToLoad 3, on the main thread); show()
 * runs the ad's whole life at once: opened, left the app when the fill says "click", closed.
 * An ad shows once.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private JSONObject fill;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.firstFill("admobis", adUnitId);
            if (listener == null) {
                return;
            }
            if (fill == null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdLoaded();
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
        // Callbacks run inside show() here, while Google's arrive later, as the ad displays.
        listener.onAdOpened();
        if (shown.optBoolean("click")) {
            listener.onAdLeftApplication();
        }
        listener.onAdClosed();
    }
}
