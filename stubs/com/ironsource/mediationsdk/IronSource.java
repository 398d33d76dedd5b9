package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for IronSource's static facade, interstitials only. After init with an app key, a load
 * takes the stand-in backend's "ironsource" fill for the app key (ready, or load failed 509 no
 * fill, on the main thread); showing a placement runs the ad's whole life at once: opened, show
 * succeeded, clicked when the fill says "click", closed. An ad shows once.
 */
public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL
    }

    public static final int NO_FILL = 509;

    private static String appKey;
    private static InterstitialListener listener;
    private static JSONObject ready;

    public static void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONArray fill = appKey == null ? null : StubBackend.fill("ironsource", appKey);
            ready = fill == null ? null : fill.optJSONObject(0);
            if (listener == null) {
                return;
            }
            if (ready == null) {
                listener.onInterstitialAdLoadFailed(new IronSourceError(NO_FILL, "No fill"));
            } else {
                listener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return ready != null;
    }

    public static void showInterstitial(String placementName) {
        if (listener == null) {
            return;
        }
        JSONObject shown = ready;
        ready = null;
        if (shown == null) {
            listener.onInterstitialAdShowFailed(new IronSourceError(NO_FILL, "No ad ready"));
            return;
        }
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
        if (shown.optBoolean("click")) {
            listener.onInterstitialAdClicked();
        }
        listener.onInterstitialAdClosed();
    }
}
