package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

/** Stand-in for Google Mobile Ads' NativeContentAd. */
public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(JSONObject fill, AdListener adListener) {
        super(fill, adListener);
    }

    public Image getLogo() {
        return image(fill.optString("icon", null));
    }
}
