package com.vungle.publisher;

/** Stand-in for Vungle's VungleInitListener (the SDK cannot be had here). */
public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
