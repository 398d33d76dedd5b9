package com.duapps.ad;

/** The AdX load and click events of one native ad. */
public interface AdxLoadListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
