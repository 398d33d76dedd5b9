package com.duapps.ad;

/**
 * The load and cache controls of one placement; DuNativeAd implements them.
 */
public interface IDuAdController {
    void load();

    void setPriority(String[] priority);

    void destroy();

    void fill();

    void clearCache();
}
