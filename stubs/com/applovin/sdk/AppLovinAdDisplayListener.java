package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdDisplayListener. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
