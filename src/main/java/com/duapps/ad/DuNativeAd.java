package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * The app's native ad of one placement (pid): load() brings one ad to the listener, fill()
 * preloads the pid's channels, getCacheAd() takes a preloaded ad.
 */
public class DuNativeAd implements IDuAdController {
    final DuAdLoader loader;
    private DuAdListener listener;
    private NativeAd duAdData;

    /**
     * Set on every ad this object hands out, so clicks reach the listener whether the ad came from
     * load() or getCacheAd(); load and error events never pass through it.
     */
    private final DuAdDataCallBack clickCallback = new DuAdDataCallBack() {
        @Override
        public void onAdLoaded(NativeAd ad) {
        }

        @Override
        public void onAdError(AdError error) {
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onClick(DuNativeAd.this);
            }
        }
    };

    public DuNativeAd(Context context, int pid) {
        // Keeps one ad preloaded.
        this(context, pid, 1);
    }

    /**
     * @param count how many ads of this pid to keep preloaded
     */
    public DuNativeAd(Context context, int pid, int count) {
        loader = new DuAdLoader(context, pid);
        // The preload count is set through adCache on each of the pid's channels.
        loader.adCache.setCacheSize(count);
        loader.callback = new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // Replaces the previously loaded ad without destroying it.
                duAdData = ad;
                // Reroutes the ad's events so the app hears a click as onClick of this DuNativeAd.
                ad.setMobulaAdListener(clickCallback);
                if (listener != null) {
                    listener.onAdLoaded(DuNativeAd.this);
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, error);
                }
            }

            @Override
            public void onAdClick() {
                clickCallback.onAdClick();
            }
        };
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setPriority(String[] priority) {
        loader.setPriority(priority);
    }

    @Override
    public void fill() {
        loader.fill();
    }

    @Override
    public void clearCache() {
        loader.clearCache();
    }

    @Override
    public void destroy() {
        // Only the ad from load() is destroyed here; ads taken with getCacheAd are not kept, so
        // the caller must destroy them.
        loader.destroy();
        if (duAdData != null) {
            duAdData.destroy();
            duAdData = null;
        }
    }

    /** How many ads are preloaded and valid. */
    public int getTotal() {
        // Summed over every channel of the pid.
        return loader.adCache.getValidCount();
    }

    /** Takes one preloaded ad, or null. */
    public NativeAd getCacheAd() {
        NativeAd ad = loader.adCache.fetchAd();
        if (ad != null) {
            // The ad is not remembered, so destroy() and registerViewForInteraction here never act
            // on it.
            ad.setMobulaAdListener(clickCallback);
        }
        return ad;
    }

    /** The ad that load() brought. */
    public NativeAd getDuAdData() {
        return duAdData;
    }

    /**
     * Returns the same object as getDuAdData.
     */
    public NativeAd getRealSource() {
        return duAdData;
    }

    public void registerViewForInteraction(View view) {
        // Does nothing until load() has delivered an ad.
        if (duAdData != null) {
            duAdData.registerViewForInteraction(view);
        }
    }
}
