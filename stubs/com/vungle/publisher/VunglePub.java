package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Vungle's VunglePub: init succeeds for the app id on the main thread; loadAd, ignored
 * until then, takes the stand-in backend's "vungle" fill for the placement and reports its
 * availability; playAd runs the ad's whole life at once: start, then end (watched unless the fill
 * says "skip", clicked when it says "click").
 */
public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private VungleAdEventListener[] listeners = new VungleAdEventListener[0];
    private final Map<String, JSONObject> loaded = new HashMap<String, JSONObject>();
    private boolean resumed = true;
    private boolean initialized;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String[] placements, final VungleInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = appId != null && placements != null && placements.length > 0;
            if (!initialized) {
                listener.onFailure(new IllegalArgumentException("app id and placements needed: " + Arrays.toString(placements)));
            } else {
                listener.onSuccess();
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners = eventListeners;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Availability is reported before loadAd returns in this stub, unlike Vungle, which loads over
     * the network and reports later.
     */
    public void loadAd(String placementId) {
        if (!initialized) {
            return;
        }
        JSONObject ad = StubBackend.firstFill("vungle", placementId);
        if (ad != null) {
            loaded.put(placementId, ad);
        }
        for (VungleAdEventListener l : listeners) {
            l.onAdAvailabilityUpdate(placementId, ad != null);
        }
    }

    public boolean isAdPlayable(String placementId) {
        return loaded.containsKey(placementId);
    }

    public void playAd(String placementId) {
        JSONObject ad = loaded.remove(placementId);
        for (VungleAdEventListener l : listeners) {
            if (ad == null || !resumed) {
                l.onUnableToPlayAd(placementId, ad == null ? "no ad loaded" : "app in background");
                continue;
            }
            l.onAdStart(placementId);
            l.onAdEnd(placementId, !ad.optBoolean("skip"), ad.optBoolean("click"));
        }
    }
}
