package com.duapps.ad;

/** The app's listener of a banner. */
public interface BannerAdListener {
    void onAdLoaded();

    void onError(String message);

    void onClick();
}
