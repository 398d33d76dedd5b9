package com.daldato.outerads.ad.interstitial;

/**
 * Events of an interstitial ad: loaded, clicked and dismissed.
 */
public interface OnAdCallBack {
    void onAdLoaded();

    void onAdClick();

    void onAdDismiss();
}
