package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (the SDK cannot be had here). */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
