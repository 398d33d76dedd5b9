package com.duapps.ad.video;

import android.content.Context;
import android.util.SparseArray;

/** The app's rewarded video of each slot, one per sid. */
public class DuVideoAdsManager {
    private static final SparseArray<DuVideoAd> ADS = new SparseArray<DuVideoAd>();

    /**
     * Synchronized so callers asking for the same sid always share one ad. Once a sid has its ad,
     * later contexts are not used for it.
     */
    public static synchronized DuVideoAd getVideoAd(Context context, int sid) {
        DuVideoAd ad = ADS.get(sid);
        if (ad == null) {
            ad = new DuVideoAd(context, sid);
            ADS.put(sid, ad);
        }
        return ad;
    }
}
