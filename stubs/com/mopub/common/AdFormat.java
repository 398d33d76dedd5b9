package com.mopub.common;

/** Stand-in for MoPub's AdFormat (the SDK cannot be had here). */
public enum AdFormat {
    NATIVE
}
