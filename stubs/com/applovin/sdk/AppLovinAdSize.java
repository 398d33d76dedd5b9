package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdSize. */
public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }
}
