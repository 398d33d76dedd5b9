package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps an ad that was already shown from being served again in this process.
 */
public class AdDataFilter {
    /**
     * Synchronized, since shows and filtering may come from different threads. It only grows for
     * the life of the process.
     */
    private static final Set<Long> shownIds = Collections.synchronizedSet(new HashSet<Long>());

    /** Called when an ad's show is reported. */
    public static void markShown(AdData data) {
        shownIds.add(data.id);
    }

    /** The ads of the list that were not shown yet. */
    public static List<AdData> filter(Context context, List<AdData> list) {
        // Returns a new list in the input's order, and the input is left unchanged.
        List<AdData> out = new ArrayList<AdData>();
        for (AdData data : list) {
            if (!shownIds.contains(data.id)) {
                out.add(data);
            }
        }
        return out;
    }
}
