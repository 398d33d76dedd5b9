package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad (the SDK cannot be had here). */
public interface Ad {
    String getPlacementId();
}
