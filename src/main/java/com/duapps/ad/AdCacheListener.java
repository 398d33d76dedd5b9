package com.duapps.ad;

/**
 * The end of an AdCacheManager page load, on the main thread.
 */
public interface AdCacheListener {
    /**
     * Called on the main thread, so the UI can be updated here directly.
     */
    void onAdsLoaded();

    void onLoadFailed();
}
