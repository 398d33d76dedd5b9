package com.duapps.ad.video;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.cache.AdConfig;
import com.duapps.ad.cache.VideoCacheListener;
import com.duapps.ad.cache.AdLoadListener;
import com.duapps.ad.cache.VideoCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rewarded video of one slot: load() starts the slot's channels in its order, playAd shows
 * the first ready ad, and the listeners hear when one is playable, starts, ends or fails.
 */
public class DuVideoAd {
    private final Context context;
    private final int sid;
    /**
     * Copy-on-write, so a listener may remove itself while the loop calls it.
     */
    private final List<DuVideoAdListener> listeners = new CopyOnWriteArrayList<DuVideoAdListener>();
    private List<String> priority;

    private final VideoCacheListener cacheListener = new VideoCacheListener() {
        @Override
        public void onStart() {
            for (DuVideoAdListener l : listeners) {
                l.onAdStart();
            }
        }

        @Override
        public void onEnd(AdResult result) {
            for (DuVideoAdListener l : listeners) {
                l.onAdEnd(result);
            }
        }

        @Override
        public void onHasAd() {
            for (DuVideoAdListener l : listeners) {
                l.onAdPlayable();
            }
        }

        @Override
        public void onError(AdError error) {
            for (DuVideoAdListener l : listeners) {
                l.onAdError(error);
            }
        }
    };

    DuVideoAd(Context context, int sid) {
        // The application context is kept and handed to the cache manager, not the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.sid = sid;
        VideoCacheManager.getInstance().init(this.context);
        // Registers under the sid, so the cache manager's events for this slot come back through
        // cacheListener.
        VideoCacheManager.getInstance().registerListener(sid, cacheListener);
    }

    /** The slot's channels in order: the one set here, else the slot's stored policy. */
    private List<String> channels() {
        // Re-read on every call, so a new priority or a stored policy update applies to the next
        // load or poll.
        if (priority != null) {
            return priority;
        }
        List<String> sids = AdConfig.getSidList(sid);
        // A new empty list when neither is set, so callers never get null.
        return sids == null ? new ArrayList<String>() : sids;
    }

    public void setListener(DuVideoAdListener listener) {
        // Adds rather than replaces; null and duplicates are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DuVideoAdListener listener) {
        listeners.remove(listener);
    }

    /** Sets the channel order ("rainbow" priority) of this slot. */
    public void setRainbowPriority(List<String> channels) {
        // Copied, so later changes to the caller's list do not apply; null goes back to the stored
        // policy.
        priority = channels == null ? null : new ArrayList<String>(channels);
    }

    public void load() {
        List<String> channels = channels();
        VideoCacheManager manager = VideoCacheManager.getInstance();
        // Called even for an empty list, before NO_FILL is reported below.
        manager.createChannels(sid, channels);
        manager.loadChannels(sid, channels);
        // With no channels nothing can load, so the listeners hear NO_FILL at once.
        if (channels.isEmpty()) {
            cacheListener.onError(AdError.NO_FILL);
        }
    }

    public boolean isAdPlayable() {
        // Looks at the next ad without taking it from the cache.
        AdLoadListener ad = VideoCacheManager.getInstance().peekAd(sid, channels());
        return ad != null && ad.isReady();
    }

    /** Shows the first ready ad; without one the listeners hear NO_FILL. */
    public void playAd(Context context) {
        VideoCacheManager manager = VideoCacheManager.getInstance();
        AdLoadListener ad = manager.pollAd(sid, channels());
        // Ads that are not ready are dismissed and dropped until a ready one is found or none is
        // left.
        while (ad != null && !ad.isReady()) {
            ad.dismiss();
            ad = manager.pollAd(sid, channels());
        }
        if (ad == null) {
            cacheListener.onError(AdError.NO_FILL);
            return;
        }
        // Shown with the caller's context, not the stored application context.
        ad.show(context, sid);
    }
}
