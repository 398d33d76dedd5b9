package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one pid, made by name in the pid's configured order and shared by everyone
 * who loads ads of the pid.
 */
public class ChannelPullController {
    private static final String TAG = "ChannelPullController";

    /**
     * Kept parallel with strategies: index i of one is the channel named at index i of the other.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<AdStrategy> strategies = new ArrayList<AdStrategy>();

    /**
     * Package-private and reached through PullRequestController, so every loader of a pid shares
     * these strategy instances and their caches.
     */
    ChannelPullController(Context context, int pid) {
        AdConfigManager config = AdConfigManager.getInstance(context);
        // Every channel of the pid gets the same timeout and cache size; names createStrategy does
        // not know are dropped, so the lists can be shorter than the config.
        for (String name : config.getChannels(pid)) {
            AdStrategy strategy = createStrategy(context, name, pid, config.getTimeout(pid), config.getCacheSize(pid));
            if (strategy != null) {
                names.add(name);
                strategies.add(strategy);
            }
        }
    }

    /**
     * Returns null for an unknown name, which the constructor skips.
     */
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
            case "admobb":
                return new AdmobBannerStrategy(context, sid, timeout, cacheSize);
            case "admobis":
                return new AdmobInterstitialChannel(context, sid, timeout, cacheSize);
            case "adx":
                return new AdxStrategy(context, sid, timeout, cacheSize);
            default:
                LogHelper.d(TAG, "unknown channel " + channel + " for sid " + sid);
                return null;
        }
    }

    /** The channel names, in order. */
    public List<String> getChannelNames() {
        // The live list, not a copy: changing it would put it out of step with strategies.
        return names;
    }

    /** The channels, in order. */
    public List<AdStrategy> getStrategies() {
        // The live list, not a copy: changing it would put it out of step with names.
        return strategies;
    }

    public AdStrategy getStrategy(String channel) {
        // With a name listed twice, indexOf finds the first, so only that channel is returned.
        int i = names.indexOf(channel);
        return i < 0 ? null : strategies.get(i);
    }
}
