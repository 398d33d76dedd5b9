package com.duapps.ad.base;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.ChannelPullController;
import com.duapps.ad.PullRequestController;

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

    /**
     * volatile so readers outside the synchronized methods see changes made under the lock.
     */
    public volatile boolean refreshing;
    public volatile boolean refreshTriggered;
    public volatile boolean loadFailed;

    private final List<String> names = new ArrayList<String>();
    private final List<AdStrategy> strategies = new ArrayList<AdStrategy>();
    /**
     * Index into strategies of the channel being loaded; it equals size once every channel has
     * failed.
     */
    private int current;
    /**
     * Handed to each channel as channelInfo so its answers can be told apart from those of an
     * earlier refresh.
     */
    private long requestTime;

    /**
     * @param timeout each channel's load timeout in ms; 0 or less keeps the pid's configured one
     */
    public AdCacheManager(Context context, int sid, long timeout) {
        // These strategies are shared with every other loader of the pid.
        ChannelPullController channels = PullRequestController.getInstance(context).getPullController(sid);
        names.addAll(channels.getChannelNames());
        strategies.addAll(channels.getStrategies());
        for (AdStrategy strategy : strategies) {
            if (timeout > 0) {
                // Written into the shared strategies, so it also changes the timeout for other
                // loaders of the pid.
                strategy.timeout = timeout;
            }
        }
    }

    public int getValidCount() {
        int count = 0;
        for (AdStrategy strategy : strategies) {
            count += strategy.getValidCount();
        }
        return count;
    }

    /**
     * Earlier channels win; a channel object that is not a NativeAd is passed over.
     */
    public NativeAd fetchAd() {
        for (AdStrategy strategy : strategies) {
            Object ad = strategy.getAd();
            if (ad instanceof NativeAd) {
                return (NativeAd) ad;
            }
        }
        return null;
    }

    public synchronized void refresh() {
        // Another loader of the pid may have taken the channel being loaded; then this one starts
        // over.
        if (refreshing && current < strategies.size() && strategies.get(current).channelCallback == this) {
            // A chain this manager is still running is left alone; no second one starts.
            return;
        }
        refreshing = true;
        refreshTriggered = true;
        loadFailed = false;
        // elapsedRealtime does not jump with clock changes; two refreshes in the same millisecond
        // would share a stamp.
        requestTime = SystemClock.elapsedRealtime();
        // -1 so the increment in loadNext starts at channel 0.
        current = -1;
        loadNext();
    }

    private void loadNext() {
        current++;
        // Past the last channel the refresh fails; an empty channel list fails at once.
        if (current >= strategies.size()) {
            loadFailed = true;
            refreshing = false;
            return;
        }
        AdStrategy strategy = strategies.get(current);
        // A full channel ends the refresh as a success without loading, and later channels are not
        // tried.
        if (strategy.getValidCount() >= strategy.getCacheSize()) {
            refreshing = false;
            return;
        }
        // Claims the shared channel; another loader's later claim replaces this, which refresh
        // checks.
        strategy.channelCallback = this;
        strategy.channelInfo = requestTime;
        LogHelper.d(TAG, "load channel " + names.get(current));
        // The channel may answer on this thread inside refresh; the lock is reentrant, so loadNext
        // can recurse.
        strategy.refresh();
    }

    /** Only the channel being loaded, for this refresh, moves the mediator on. */
    private boolean isCurrent(String channel, long channelInfo) {
        // Channel names must be unique for the name check to single out the current channel.
        return refreshing && channelInfo == requestTime && current < names.size()
                && names.get(current).equals(channel);
    }

    @Override
    public synchronized void loadAdSuccess(String channel, long channelInfo) {
        if (isCurrent(channel, channelInfo)) {
            // Success stops the chain; later channels are not loaded.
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
        // A timeout counts as a failure and moves on to the next channel.
        loadAdError(channel, channelInfo);
    }

    public void setCacheSize(int size) {
        for (AdStrategy strategy : strategies) {
            // Set on the shared strategies, so every loader of the pid sees the new size.
            strategy.setCacheSize(size);
        }
    }

    public void clearCache() {
        for (AdStrategy strategy : strategies) {
            strategy.clear();
        }
    }

    public synchronized void destroy() {
        // Clears channelCallback on every strategy, whichever loader last set it.
        refreshing = false;
        for (AdStrategy strategy : strategies) {
            strategy.channelCallback = null;
        }
    }
}
