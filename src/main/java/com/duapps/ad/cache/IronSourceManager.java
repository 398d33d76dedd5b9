/*
 * Routes the IronSource SDK's single, process-wide rewarded-video listener to the
 * IronSourceRewardedLoader instances that have registered, keyed by placement name. The first
 * register call adds activity lifecycle callbacks. These initialize the SDK once, on the first
 * activity created after that call for which an app key is configured, and forward resume and
 * pause to the SDK. Open, close, start and end events go to the loader of the placement last
 * passed to setCurrentPlacement (IronSourceRewardAdapter.show sets it); if that placement is empty
 * or has no registered loader, they go to every loader. Reward and click events are matched by the
 * placement carried in the event, falling back to every loader, while availability changes and
 * show failures always go to every loader.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;

import java.util.HashMap;
import java.util.Map;

public class IronSourceManager {
    private static final String TAG = IronSourceManager.class.getSimpleName();
    private static final Application.ActivityLifecycleCallbacks activityCallbacks = new
            Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // SDK init runs at most once. When the app key is empty the flag stays false,
                    // so the attempt repeats on each later activity creation.
                    if (sdkInitialized) {
                        return;
                    }
                    activity.getApplicationContext();
                    String key = AdConfig.getIronsourceAppKey();
                    if (!TextUtils.isEmpty(key)) {
                        AdLog.debug(TAG, "appKey is set");
                        // The log listener writes only a fixed "onLog" line; the SDK's tag,
                        // message and level are discarded.
                        IronSource.setLogListener(new LogListener() {
                            @Override
                            public void onLog(IronSourceLogger.IronSourceTag tag, String message,
                                              int level) {
                                AdLog.debug(TAG, "onLog");
                            }
                        });
                        // The SDK is initialized with the creating activity, the trimmed key and
                        // only the rewarded-video ad unit; the listener is attached right after.
                        IronSource.init(activity, key.trim(), IronSource.AD_UNIT.REWARDED_VIDEO);
                        IronSource.setRewardedVideoListener(rewardedVideoListener);
                        sdkInitialized = true;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    AdLog.debug(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                    // Resume and pause are skipped for the SDK's own ControllerActivity and
                    // forwarded for every other activity.
                    if (!(activity instanceof ControllerActivity)) {
                        IronSource.onResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (!(activity instanceof ControllerActivity)) {
                        IronSource.onPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
    /**
     * Set just before a show and never cleared here, so it keeps the last shown placement until
     * the next show replaces it.
     */
    private static String currentPlacement = null;
    /**
     * One loader per placement name; registering the same placement again replaces the earlier
     * loader.
     */
    private static Map<String, IronSourceRewardedLoader> adapterMap =
            new HashMap<String, IronSourceRewardedLoader>();
    /**
     * Installed as the SDK's listener in onActivityCreated; each method fans the event out through
     * the loaders' adListener fields.
     */
    private static RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
            AdLog.debug(TAG, "onRewardedVideoAvailabilityChanged");
            // Availability is SDK-wide, so every registered loader gets it, and each then reports
            // a loaded ad for its own placement.
            if (adapterMap != null && !adapterMap.isEmpty()) {
                for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                    IronSourceRewardedLoader adapter = entry.getValue();
                    if (adapter != null) {
                        adapter.adListener.onRewardedVideoAvailabilityChanged(b);
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AdLog.debug(TAG, "onRewardedVideoAdOpened ");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            // A loader registered for the placement being shown gets the event alone; the method
            // returns so the broadcast below is skipped.
            if (!TextUtils.isEmpty(currentPlacement)) {
                IronSourceRewardedLoader adapter = adapterMap.get(currentPlacement);
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdOpened();
                    return;
                }
            }
            // Fallback broadcast: with no current placement, or one that is not registered, every
            // loader receives the open event.
            for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                IronSourceRewardedLoader adapter = entry.getValue();
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdOpened();
                }
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            AdLog.debug(TAG, "onRewardedVideoAdShowFailed");
            // Show failures have no placement information and always reach every registered
            // loader.
            if (adapterMap != null && !adapterMap.isEmpty()) {
                for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                    IronSourceRewardedLoader adapter = entry.getValue();
                    if (adapter != null) {
                        adapter.adListener.onRewardedVideoAdShowFailed(ironSourceError);
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.debug(TAG, "onRewardedVideoAdClosed ");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(currentPlacement)) {
                IronSourceRewardedLoader adapter = adapterMap.get(currentPlacement);
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdClosed();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                IronSourceRewardedLoader adapter = entry.getValue();
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdClosed();
                }
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            AdLog.debug(TAG, "onRewardedVideoAdStarted ");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(currentPlacement)) {
                IronSourceRewardedLoader adapter = adapterMap.get(currentPlacement);
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdStarted();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                IronSourceRewardedLoader adapter = entry.getValue();
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdStarted();
                }
            }
        }

        @Override
        public void onRewardedVideoAdEnded() {
            AdLog.debug(TAG, "onRewardedVideoAdEnded ");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(currentPlacement)) {
                IronSourceRewardedLoader adapter = adapterMap.get(currentPlacement);
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdEnded();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                IronSourceRewardedLoader adapter = entry.getValue();
                if (adapter != null) {
                    adapter.adListener.onRewardedVideoAdEnded();
                }
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String placementName = placement.getPlacementName();
            AdLog.debug(TAG, "onRewardedVideoAdRewarded");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            // Uses the placement named in the reward event rather than currentPlacement; an
            // unknown name broadcasts the reward to every loader.
            IronSourceRewardedLoader adapter = adapterMap.get(placementName);
            if (adapter != null) {
                adapter.adListener.onRewardedVideoAdRewarded(placement);
            } else {
                for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                    adapter = entry.getValue();
                    if (adapter != null) {
                        adapter.adListener.onRewardedVideoAdRewarded(placement);
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            String placementName = placement.getPlacementName();
            AdLog.debug(TAG, "onRewardedVideoAdClicked");
            if (adapterMap == null || adapterMap.isEmpty()) {
                return;
            }
            // Same lookup as for rewards: the event's own placement decides the target, with a
            // broadcast when no loader is registered for it.
            IronSourceRewardedLoader adapter = adapterMap.get(placementName);
            if (adapter != null) {
                adapter.adListener.onRewardedVideoAdClicked(placement);
            } else {
                for (Map.Entry<String, IronSourceRewardedLoader> entry : adapterMap.entrySet()) {
                    adapter = entry.getValue();
                    if (adapter != null) {
                        adapter.adListener.onRewardedVideoAdClicked(placement);
                    }
                }
            }
        }
    };
    /**
     * Guards the one-time addition of the lifecycle callbacks in register; sdkInitialized guards
     * the one-time SDK init.
     */
    private static boolean callbacksRegistered = false;
    private static boolean sdkInitialized = false;


    public static void register(IronSourceRewardedLoader adapter, String placement) {
        // Lifecycle callbacks are added on the first call even when its placement is empty and the
        // loader is not stored.
        if (!callbacksRegistered) {
            AppLifecycleTracker.getInstance().addLifecycleCallbacks(activityCallbacks);
            callbacksRegistered = true;
        }

        if (TextUtils.isEmpty(placement) || TextUtils.isEmpty(placement)) {
            return;
        }

        // A loader whose placement is empty never reaches the map, so it receives no SDK events at
        // all.
        adapterMap.put(placement, adapter);
    }

    public static void setCurrentPlacement(String placement) {
        // Must be called before the SDK shows a video so that open, close, start and end events
        // reach the matching loader.
        currentPlacement = placement;
    }

}
