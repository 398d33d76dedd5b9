package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's NativeAdsManager: loadAds() takes up to the asked
 * number of ads from the stand-in backend's "facebook" fill for the placement, and answers on the
 * main thread with onAdsLoaded, or onAdError (1001, no fill).
 */
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the next main-thread turn from local fill, while the SDK loads over the network
     * first.
     */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONArray fill = StubBackend.fill("facebook", placementId);
            ads.clear();
            for (int i = 0; fill != null && i < fill.length() && i < count; i++) {
                ads.add(new NativeAd(placementId, fill.optJSONObject(i)));
            }
            if (listener == null) {
                return;
            }
            if (ads.isEmpty()) {
                listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
