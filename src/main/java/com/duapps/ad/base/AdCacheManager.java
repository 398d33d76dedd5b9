package com.duapps.ad.base;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.AdCacheStrategy;
import com.duapps.ad.ApplovinInterstitialLoader;
import com.duapps.ad.IronSourceInterstitialManager;
import com.duapps.ad.FacebookAdsManager;
import com.duapps.ad.FbInterstitialLoader;
import com.duapps.ad.MopubDataSource;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.ChannelCallback;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediator of one slot: it holds the slot's channels in the configured order. A refresh
 * loads the first channel; a channel that fails or times out hands on to the next, and when the
 * last one fails the refresh ends with loadFailed. fetchAd takes from the first channel that has
 * an ad.
 */
public class AdCacheManager implements ChannelCallback {
    private static final String TAG = "AdCacheManager";

    public volatile boolean refreshing;
    public volatile boolean refreshTriggered;
    public volatile boolean loadFailed;

    private final List<String> names = new ArrayList<String>();
    private final List<AdStrategy> strategies = new ArrayList<AdStrategy>();
    private int current;
    private long requestTime;

    /**
     * @param timeout each channel's load timeout in ms; 0 or less takes the pid's configured one
     */
    public AdCacheManager(Context context, int sid, long timeout) {
        AdConfigManager config = AdConfigManager.getInstance(context);
        long channelTimeout = timeout > 0 ? timeout : config.getTimeout(sid);
        for (String name : config.getChannels(sid)) {
            AdStrategy strategy = createStrategy(context, name, sid, channelTimeout, config.getCacheSize(sid));
            if (strategy != null) {
                names.add(name);
                strategies.add(strategy);
            }
        }
    }

    private static AdStrategy createStrategy(Context context, String channel, int sid, long timeout, int cacheSize) {
        switch (channel) {
            case "cmbrand":
                return new AdCacheStrategy(context, sid, timeout, cacheSize);
            case "facebook":
                return new FacebookAdsManager(context, sid, timeout, cacheSize);
            case "fbis":
                return new FbInterstitialLoader(context, sid, timeout, cacheSize);
            case "mopub":
                return new MopubDataSource(context, sid, timeout, cacheSize);
            case "alis":
                return new ApplovinInterstitialLoader(context, sid, timeout, cacheSize);
            case "isis":
                return new IronSourceInterstitialManager(context, sid, timeout, cacheSize);
            default:
                LogHelper.d(TAG, "unknown channel " + channel + " for sid " + sid);
                return null;
        }
    }

    public int getValidCount() {
        int count = 0;
        for (AdStrategy strategy : strategies) {
            count += strategy.getValidCount();
        }
        return count;
    }

    public NativeAd fetchAd() {
        for (AdStrategy strategy : strategies) {
            Object ad = strategy.getAd();
            // A list channel hands out all it holds; its first ad is taken.
            if (ad instanceof List && !((List<?>) ad).isEmpty()) {
                ad = ((List<?>) ad).get(0);
            }
            if (ad instanceof NativeAd) {
                return (NativeAd) ad;
            }
        }
        return null;
    }

    public synchronized void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshTriggered = true;
        loadFailed = false;
        requestTime = SystemClock.elapsedRealtime();
        current = -1;
        loadNext();
    }

    private void loadNext() {
        current++;
        if (current >= strategies.size()) {
            loadFailed = true;
            refreshing = false;
            return;
        }
        AdStrategy strategy = strategies.get(current);
        if (strategy.getValidCount() >= strategy.getCacheSize()) {
            refreshing = false;
            return;
        }
        strategy.channelCallback = this;
        strategy.channelInfo = requestTime;
        LogHelper.d(TAG, "load channel " + names.get(current));
        strategy.refresh();
    }

    /** Only the channel being loaded, for this refresh, moves the mediator on. */
    private boolean isCurrent(String channel, long channelInfo) {
        return refreshing && channelInfo == requestTime && current < names.size()
                && names.get(current).equals(channel);
    }

    @Override
    public synchronized void loadAdSuccess(String channel, long channelInfo) {
        if (isCurrent(channel, channelInfo)) {
            refreshing = false;
        }
    }

    @Override
    public synchronized void loadAdError(String channel, long channelInfo) {
        if (isCurrent(channel, channelInfo)) {
            loadNext();
        }
    }

    @Override
    public synchronized void loadAdTimeout(String channel, long channelInfo) {
        loadAdError(channel, channelInfo);
    }

    public void setCacheSize(int size) {
        for (AdStrategy strategy : strategies) {
            strategy.setCacheSize(size);
        }
    }

    public void clearCache() {
        for (AdStrategy strategy : strategies) {
            strategy.clear();
        }
    }

    public synchronized void destroy() {
        refreshing = false;
        for (AdStrategy strategy : strategies) {
            strategy.channelCallback = null;
        }
    }
}
