package com.duapps.ad.video;

import com.duapps.ad.AdError;

/** The app's listener of a rewarded video slot. */
public interface DuVideoAdListener {
    void onAdStart();

    void onAdPlayable();

    /**
     * Receives the outcome once the video slot ends.
     */
    void onAdEnd(AdResult result);

    void onAdError(AdError error);
}
