package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

/** Stand-in for Google Mobile Ads' NativeAppInstallAd. */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(JSONObject fill, AdListener adListener) {
        super(fill, adListener);
    }

    public Image getIcon() {
        return image(fill.optString("icon", null));
    }

    public Double getStarRating() {
        return fill.has("rating") ? fill.optDouble("rating") : null;
    }
}
