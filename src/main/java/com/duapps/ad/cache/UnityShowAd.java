/*
 * Shows a Unity Ads video for one placement. UnityAdLoader hands an instance to its listeners when
 * the SDK reports that placement ready. show runs the SDK call on the main thread, using the
 * context if it is an Activity, else the foreground activity, else a ContextActivity wrapper. An
 * empty placement id makes isReady and show use the SDK calls that take no placement.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;

public class UnityShowAd extends BaseRewardAdapter {
    private static final String TAG = UnityShowAd.class.getSimpleName();

    private final String placementId;

    public UnityShowAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void show(final Context context, final int slot) {
        // UnityAds.show runs on the main thread. Off that thread the call is posted to the shared
        // handler, so show returns before the ad is requested.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAd(context, slot);
        } else {
            UnityAdLoader.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAd(context, slot);
                }
            });
        }
    }

    @Override
    public String getName() {
        return "unity";
    }

    @Override
    public boolean isReady() {
        if (TextUtils.isEmpty(placementId)) {
            return UnityAds.isReady();
        } else {
            return UnityAds.isReady(placementId);
        }
    }

    @Override
    public boolean canShow() {
        // Always false here, whatever isReady reports.
        return false;
    }

    private void showAd(Context context, int slot) {
        Activity activity = null;
        // Prefers a real Activity: the passed context, then the tracker's foreground activity, and
        // only then a ContextActivity built around the context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
            activity = tracker.getForegroundActivity();

            if (activity == null) {
                activity = new UnityAdsManager.ContextActivity(context);
            }
        }

        if (TextUtils.isEmpty(placementId)) {
            UnityAds.show(activity);
        } else {
            UnityAds.show(activity, placementId);
        }

        // Reported right after the show request, not when playback starts. UnityAdLoader reports
        // the start separately with code 1.
        AdReporter.reportUnity(context, slot, 0);
    }
}
