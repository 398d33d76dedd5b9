package com.daldato.outerads.ad.splash;

import android.view.View;

/**
 * Hands the host the splash ad's card to show, and tells it when the splash has ended.
 */
public interface ISplashCallback {
    void onSplashAdShow(View adView);

    /**
     * Called at most once per loadAd, before the target activity is started.
     */
    void onSplashEnd();
}
