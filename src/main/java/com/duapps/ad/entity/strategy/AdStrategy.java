package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.DuAdDataCallBack;

/**
 * One ad channel of a slot: it keeps a cache of loaded ads and refills it on refresh(), telling
 * the mediator through channelCallback.
 */
public abstract class AdStrategy {
    public Context context;
    public int sid;
    /**
     * Load time limit of the channel; LOADER_STRATEGY passes 0.
     */
    public long timeout;
    /** The kind of ads the channel holds, for the channels that set it. */
    public int adType;
    /**
     * Volatile so flags set by a load on one thread are seen by callers on another.
     */
    public volatile boolean isRefreshing;
    public volatile boolean refreshTriggered;
    public volatile boolean loadFailed;
    /** Whether the last load brought ads, for the channels that keep it. */
    public volatile boolean hasAds;
    public ChannelCallback channelCallback;
    /**
     * Passed back unchanged in this channel's ChannelCallback calls.
     */
    public long channelInfo;
    public DuAdDataCallBack adListener;

    /**
     * context may be null, as LOADER_STRATEGY passes it.
     */
    public AdStrategy(Context context, int sid, long timeout) {
        this.context = context;
        this.sid = sid;
        this.timeout = timeout;
    }

    public abstract void refresh();

    public abstract Object getAd();

    public abstract int getValidCount();

    public abstract void clear();

    public abstract int getCacheSize();

    public abstract void setCacheSize(int size);
}
