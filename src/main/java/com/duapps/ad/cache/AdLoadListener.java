package com.duapps.ad.cache;

import android.content.Context;

/**
 * A loaded rewarded video, ready in a channel's queue until it is shown.
 */
public interface AdLoadListener {
    /** The channel it came from. */
    String getName();

    /**
     * Some handles do nothing when not ready, so check isReady first.
     */
    void show(Context context, int sid);

    /** Whether it may still be shown; one that may not is dropped from the cache. */
    boolean canShow();

    /** Lets go of the ad. */
    boolean dismiss();

    /** Whether showing it now would play it. */
    boolean isReady();
}
