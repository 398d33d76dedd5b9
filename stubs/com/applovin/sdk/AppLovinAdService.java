package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;

/**
 * Stand-in for AppLovin's AppLovinAdService: a load takes the first ad of the stand-in backend's
 * "applovin" fill for the zone (the size's label for a load by size) and answers on the main
 * thread, or fails with 204, AppLovin's no-fill code.
 */
public class AppLovinAdService {
    public static final int NO_FILL = 204;

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONArray fill = StubBackend.fill("applovin", zoneId);
            if (fill == null || fill.length() == 0) {
                listener.failedToReceiveAd(NO_FILL);
            } else {
                listener.adReceived(new AppLovinAd(zoneId, fill.optJSONObject(0)));
            }
        });
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        loadNextAdForZoneId(size.label, listener);
    }
}
