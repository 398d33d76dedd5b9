package com.duapps.ad.entity;

import com.facebook.ads.NativeAd;

/**
 * The stats side of a Facebook native ad.
 */
public class FacebookData {
    public final String id;
    /**
     * Stays 0 until the caller sets it; id is read once, here.
     */
    public int sid;

    public FacebookData(NativeAd nativeAd) {
        id = nativeAd.getId();
    }
}
