package com.duapps.ad.list;

import android.content.Context;

import com.duapps.ad.AdCacheListener;
import com.duapps.ad.AdCacheManager;
import com.duapps.ad.AdError;
import com.duapps.ad.base.NetworkUtils;

/**
 * A list of native ads of one pid from the own ad server: load() brings the first page to the
 * listener on the main thread.
 */
public class DuNativeAdsManager {
    private final AdCacheManager cache;
    /**
     * Read when a load ends, so a listener set after load() still hears the result; with none, the
     * result goes unheard.
     */
    private AdListArrivalListener listener;

    public DuNativeAdsManager(final Context context, int pid, int cacheSize) {
        cache = new AdCacheManager(pid, context, new AdCacheListener() {
            @Override
            public void onAdsLoaded() {
                if (listener != null) {
                    listener.onAdLoaded(cache.takeAds());
                }
            }

            @Override
            public void onLoadFailed() {
                if (listener != null) {
                    // NO_FILL when the network is up, else NETWORK_ERROR.
                    listener.onAdError(NetworkUtils.isNetworkAvailable(context) ? AdError.NO_FILL : AdError.NETWORK_ERROR);
                }
            }
        }, cacheSize);
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Page 1, the first page.
        cache.loadAds(1);
    }
}
