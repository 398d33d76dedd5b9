/*
 * Connects one ad slot to the Unity Ads SDK. UnityAdsManager owns the SDK listener and routes each
 * event to this loader's unityListener. unityListener reports the event through AdReporter and
 * turns it into a notifyListeners code: 3 with a UnityShowAd when ready, 1 on start, 4 with an
 * AdError on error and 2 with an AdResult on finish. init registers the loader on the main thread,
 * and scheduleLoad and handleMessage do nothing here.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {
    private static final String TAG = UnityAdLoader.class.getSimpleName();

    /**
     * The placement configured for this slot. When it is empty, UnityAdsManager treats this loader
     * as its default loader.
     */
    private String placementId;

    /**
     * elapsedRealtime of the last ready event that was reported, used to throttle that report.
     */
    private long lastLoadTime;

    /**
     * Start time of the current playback, or -1 when none has started or the last one has
     * finished.
     */
    private long playStartTime = -1;

    IUnityAdsListener unityListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            long cur = SystemClock.elapsedRealtime();
            // Reports ready at most once per 4000 ms. With lastLoadTime at 10000, a ready at 12000
            // is not reported but one at 14000 is. Listeners are notified on every ready either
            // way.
            if (cur - lastLoadTime >= 4000) {
                AdReporter.reportUteEvent(context, sid, 200);
                lastLoadTime = SystemClock.elapsedRealtime();
            }
            notifyListeners(3, new UnityShowAd(placementId));
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            playStartTime = SystemClock.elapsedRealtime();

            isPlaying = true;

            AdReporter.reportUnity(context, sid, 1);

            notifyListeners(1, null);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // The ordinal of the SDK's error enum becomes the AdError code.
            notifyListeners(4, new AdError(unityAdsError.ordinal(), message));

            AdReporter.reportUteEvent(context, sid, 1001);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            long loadTimeMillis;
            // The duration is -1 when no start was seen. For example, a start at 5000 and a finish
            // at 35000 give 30000.
            if (playStartTime > 0) {
                loadTimeMillis = SystemClock.elapsedRealtime() - playStartTime;
            } else {
                loadTimeMillis = -1;
            }
            playStartTime = -1;
            isPlaying = false;
            // Only COMPLETED counts as a successful view, and any other finish state reports code
            // 3. The click flag of the AdResult is always false.
            boolean success = finishState == UnityAds.FinishState.COMPLETED;
            AdReporter.reportAdEvent(context, "unity", sid, success ? 2 : 3, loadTimeMillis);

            notifyListeners(2, new AdResult(success, false));
        }
    };

    /**
     * Static, so all loaders and UnityShowAd post to the same main-thread handler.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UnityAdLoader(Context context, int slotId) {
        super(context, slotId, "unity");
        placementId = AdConfig.getUtid(slotId);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void init(final Context context, ChannelConfig config) {
        // initialized is set at once, even while registration is still posted, so repeat calls never
        // register twice.
        if (!initialized) {
            // UnityAdsManager.register, which may initialize the SDK, runs on the main thread:
            // directly when already there, otherwise by posting.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                UnityAdsManager.register(context, this, placementId);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UnityAdsManager.register(context, UnityAdLoader.this, placementId);
                    }
                });
            }
            initialized = true;
        }
    }

    @Override
    public void scheduleLoad(long millis) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        }

        return false;
    }
}
