package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Unity Ads' static facade: initialize makes the stand-in backend's "unity" fill of
 * the game id ready, one placement per fill entry ({"placement", "skip"}), and tells the
 * listener on the main thread (ready for each, or an error without fill); show runs a placement's
 * whole life at once: start, then finish COMPLETED, or SKIPPED when the entry says "skip".
 */
public class UnityAds {
    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;
    private static JSONArray fill;

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityListener) {
        listener = unityListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = StubBackend.fill("unity", gameId);
            if (fill == null || fill.length() == 0) {
                listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No fill for game " + gameId);
                return;
            }
            for (int i = 0; i < fill.length(); i++) {
                listener.onUnityAdsReady(fill.optJSONObject(i).optString("placement"));
            }
        });
    }

    private static JSONObject placement(String placementId) {
        for (int i = 0; fill != null && i < fill.length(); i++) {
            JSONObject entry = fill.optJSONObject(i);
            if (placementId == null || placementId.equals(entry.optString("placement"))) {
                return entry;
            }
        }
        return null;
    }

    public static boolean isReady() {
        return placement(null) != null;
    }

    public static boolean isReady(String placementId) {
        return placement(placementId) != null;
    }

    /**
     * The first fill entry stands in for the default placement here, while Unity Ads uses the
     * placement set as default for the game.
     */
    public static void show(Activity activity) {
        JSONObject entry = placement(null);
        show(activity, entry == null ? null : entry.optString("placement"));
    }

    public static void show(Activity activity, String placementId) {
        JSONObject entry = placement(placementId);
        if (entry == null || listener == null) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
            }
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, entry.optBoolean("skip") ? FinishState.SKIPPED : FinishState.COMPLETED);
    }
}
