/*
 * Owns the one Vungle SDK initialization and the single event listener that all VungleAdLoader
 * instances share. The first register call initializes VunglePub with the app id and every
 * configured placement id, then installs the listener. Each call then runs or queues the loader's
 * InitCallback and records the loader by placement. SDK events go to the loader for their
 * placement, or else to the fallback loader registered without one. A failed init clears
 * initialized on the manager and on the registered loaders, so a later register tries again.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VungleAdsManager {
    private static final String TAG = VungleAdsManager.class.getSimpleName();

    /**
     * initialized is set as soon as init starts, before its outcome is known. ready marks that
     * init succeeded.
     */
    private static boolean initialized = false;
    private static boolean ready = false;

    /**
     * Receives events for placements that have no registered loader. It is set by a register call
     * with an empty placement id.
     */
    private static VungleAdLoader fallbackLoader;

    private static Map<String, VungleAdLoader> placementLoaders = new HashMap<>();

    private static VungleAdEventListener vungleListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // If there is neither a placement loader nor a fallback loader, the event is dropped.
            VungleAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.vungleListener.onAdEnd(placementId, wasSuccessfulView, wasCallToActionClicked);
            } else if (fallbackLoader != null) {
                fallbackLoader.vungleListener.onAdEnd(placementId, wasSuccessfulView, wasCallToActionClicked);
            }
        }

        @Override
        public void onAdStart(String placementId) {
            VungleAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.vungleListener.onAdStart(placementId);
            } else if (fallbackLoader != null) {
                fallbackLoader.vungleListener.onAdStart(placementId);
            }
        }

        @Override
        public void onUnableToPlayAd(String placementId, String reason) {
            VungleAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.vungleListener.onUnableToPlayAd(placementId, reason);
            } else if (fallbackLoader != null) {
                fallbackLoader.vungleListener.onUnableToPlayAd(placementId, reason);
            }
        }

        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            VungleAdLoader loader = placementLoaders.get(placementId);
            if (loader != null) {
                loader.vungleListener.onAdAvailabilityUpdate(placementId, isAdAvailable);
            } else if (fallbackLoader != null) {
                fallbackLoader.vungleListener.onAdAvailabilityUpdate(placementId, isAdAvailable);
            }
        }
    };

    private static VungleInitListener initListener = new VungleInitListener() {
        @Override
        public void onSuccess() {
            ready = true;
            // Runs every callback registered before init succeeded; later ones run as they
            // register.
            for (VungleAdLoader.InitCallback callback : pendingInitCallbacks) {
                callback.onReady();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            Log.e(TAG, "vungle init fail!!");
            throwable.printStackTrace();
            // The next loader to register tries again; the queued callbacks wait for it. The
            // loaders registered so far register again on their next load.
            initialized = false;
            for (VungleAdLoader loader : placementLoaders.values()) {
                loader.initialized = false;
            }
            if (fallbackLoader != null) {
                fallbackLoader.initialized = false;
            }
        }
    };

    private static List<VungleAdLoader.InitCallback> pendingInitCallbacks = new ArrayList<>();

    public static void register(Context context, VungleAdLoader loader, String placementId, VungleAdLoader.InitCallback callback) {
        if (!initialized) {
            initialized = true;
            String appID = AdConfig.getVgAppId();
            String[] placements = AdConfig.getAllVgids();
            // With no placement ids the method returns here. initialized stays true, the callback
            // is neither run nor queued, and the loader is not recorded.
            if (placements == null) {
                Log.e(TAG, "no vungle placement id found!");
                Log.e(TAG, "no vungle placement id found!");
                return;
            }

            // clearAndSetEventListeners replaces any listeners already on the singleton with this
            // single router.
            VunglePub.getInstance().init(context, appID, placements, initListener);
            VunglePub.getInstance().clearAndSetEventListeners(vungleListener);
        }
        // Later callers skip initialization but still queue their callback and register their
        // loader.
        // A loader registered after the init succeeded is ready at once.
        if (ready) {
            // callback must be non-null. When init has already succeeded it runs synchronously
            // inside register.
            callback.onReady();
        } else {
            pendingInitCallbacks.add(callback);
        }

        // A later loader for the same placement replaces the earlier one in the map.
        if (!TextUtils.isEmpty(placementId)) {
            placementLoaders.put(placementId, loader);
        } else {
            fallbackLoader = loader;

            Log.e(TAG, "vungle placementId should not be null!!");
        }
    }
}
