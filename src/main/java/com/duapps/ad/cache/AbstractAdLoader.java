package com.duapps.ad.cache;

import android.content.Context;

/**
 * A rewarded-video channel of one slot. It loads ads and tells the video cache manager through
 * notifyListeners: 1 shown, 2 ended (AdResult), 3 ready (the show handle), 4 failed (AdError).
 */
public abstract class AbstractAdLoader<T> {
    public final Context context;
    public final int sid;
    public final String channel;
    public boolean initialized;
    /** Loads retried since the last success. */
    public int retryCount;
    public ChannelConfig config;
    /** When, in ms after the slot's load began, this channel starts. */
    public long startTime;
    /** The channel's place in the slot's order. */
    public int index;
    /** Whether one of the channel's ads is playing. */
    public boolean isPlaying;

    protected AbstractAdLoader(Context context, int sid, String channel) {
        // Only the application context is kept, so a loader never holds an activity.
        this.context = context.getApplicationContext();
        this.sid = sid;
        this.channel = channel;
    }

    /** Starts the channel with the slot's config; loading begins after its startTime. */
    public abstract void init(Context context, ChannelConfig config);

    /** Loads after the delay. */
    public abstract void scheduleLoad(long delay);

    /** Loads again after a failure or once an ad was shown. */
    public void onRetry() {
        // Waits 3000 ms before loading again.
        scheduleLoad(3000);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** How many more times a load that brought nothing is retried. */
    public int getAdType() {
        return 1;
    }

    protected final void notifyListeners(int what, Object data) {
        // Posted to the manager's main handler, so it is handled on that handler's thread. sid and
        // channel route the data.
        VideoCacheManager.getInstance().mainHandler
                .obtainMessage(what, new CacheMessage(sid, channel, data)).sendToTarget();
    }

    /** Ends a load cycle: the next failure starts counting retries anew. */
    protected void stopLoading() {
        retryCount = 0;
    }
}
