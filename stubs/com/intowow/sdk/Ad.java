package com.intowow.sdk;

/** Stand-in for Intowow's Ad (the SDK cannot be had here). */
public interface Ad {
}
