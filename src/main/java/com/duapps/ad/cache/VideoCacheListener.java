package com.duapps.ad.cache;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

/** What the video cache manager tells a slot's owner. */
public interface VideoCacheListener {
    void onStart();

    /**
     * result tells whether the view earned the reward and whether it was clicked.
     */
    void onEnd(AdResult result);

    void onHasAd();

    void onError(AdError error);
}
