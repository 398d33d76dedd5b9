package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONObject;

/**
 * Stand-in for IronSource's static facade, interstitials only. After init with an app key, a load
 * takes the stand-in backend's "ironsource" fill for the app key (ready, or load failed 509 no
 * fill, on the main thread); showing a placement runs the ad's whole life at once: opened, show
 * succeeded, clicked when the fill says "click", closed. An ad shows once.
 * Rewarded video: init with REWARDED_VIDEO makes the "ironsourcevideo" fill of the app key
 * available (availability changed, on the main thread); showing a placement runs opened, started,
 * clicked when the fill says "click", ended and rewarded unless it says "skip", closed.
 */
public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO
    }

    public static final int NO_FILL = 509;

    private static String appKey;
    private static InterstitialListener listener;
    private static JSONObject ready;
    private static RewardedVideoListener rewardedListener;
    private static JSONObject rewardedVideo;

    /**
     * Activity is ignored here, and only a rewarded-video unit starts a load; interstitials wait
     * for loadInterstitial.
     */
    public static void init(Activity activity, final String key, AD_UNIT... units) {
        appKey = key;
        if (java.util.Arrays.asList(units).contains(AD_UNIT.REWARDED_VIDEO)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                rewardedVideo = StubBackend.firstFill("ironsourcevideo", key);
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoAvailabilityChanged(rewardedVideo != null);
                }
            });
        }
    }

    /**
     * Logs never reach this listener in this stub, unlike IronSource, which forwards its SDK logs
     * to it.
     */
    public static void setLogListener(LogListener listener) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /**
     * Empty in this stub; IronSource uses these calls to follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo != null;
    }

    public static void showRewardedVideo(String placementName) {
        JSONObject shown = rewardedVideo;
        rewardedVideo = null;
        if (rewardedListener == null) {
            return;
        }
        if (shown == null) {
            rewardedListener.onRewardedVideoAdShowFailed(new IronSourceError(NO_FILL, "No video available"));
            return;
        }
        Placement placement = new Placement(placementName, "coins", shown.optInt("reward", 1));
        rewardedListener.onRewardedVideoAdOpened();
        rewardedListener.onRewardedVideoAdStarted();
        if (shown.optBoolean("click")) {
            rewardedListener.onRewardedVideoAdClicked(placement);
        }
        if (!shown.optBoolean("skip")) {
            rewardedListener.onRewardedVideoAdEnded();
            rewardedListener.onRewardedVideoAdRewarded(placement);
        }
        rewardedListener.onRewardedVideoAdClosed();
        rewardedListener.onRewardedVideoAvailabilityChanged(false);
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = appKey == null ? null : StubBackend.firstFill("ironsource", appKey);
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
