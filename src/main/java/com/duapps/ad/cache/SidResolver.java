package com.duapps.ad.cache;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a slot's channel policy {"sid", "wt": {channel: ms}, "priority": [channel...]} into the
 * slot's channel order.
 */
public class SidResolver {
    public static class SidCache {
        public final List<String> sids = new ArrayList<String>();
    }

    /**
     * Never returns null: empty or unreadable JSON gives an empty list.
     */
    public static SidCache resolve(int pid, String json) {
        SidCache cache = new SidCache();
        if (TextUtils.isEmpty(json)) {
            return cache;
        }
        try {
            // Only "priority" is read here, and its order is the channel order; "sid" and "wt" are
            // not used.
            JSONArray priority = new JSONObject(json).optJSONArray("priority");
            for (int i = 0; priority != null && i < priority.length(); i++) {
                // On a JSONException the channels read so far stay in the list, so a bad entry
                // cuts the order short.
                cache.sids.add(priority.getString(i));
            }
        } catch (JSONException e) {
            AdLog.logError("SidResolver", pid + ": bad channel policy " + json, e);
        }
        return cache;
    }
}
