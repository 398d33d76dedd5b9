package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.stats.ToolStatsCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reports the video ads (materialType 2) that an ad list hands out, as one "video_ads" event.
 */
public class VideoAdReporter {
    private final Context context;

    private VideoAdReporter(Context context) {
        this.context = context;
    }

    public static VideoAdReporter getInstance(Context context) {
        // Builds a new instance on every call; nothing is shared between calls.
        return new VideoAdReporter(context);
    }

    public void report(List<AdData> ads) {
        // Every id passed is reported, whatever its materialType; an empty list sends an empty ids
        // array.
        JSONArray ids = new JSONArray();
        for (AdData data : ads) {
            ids.put(data.id);
        }
        try {
            ToolStatsCore.getInstance(context).reportEvent("stats",
                    new JSONObject().put("key", "video_ads").put("ids", ids).toString(), 1);
        } catch (JSONException e) {
            // Rethrown unchecked, so a failure reaches the caller rather than being lost.
            throw new IllegalArgumentException(e);
        }
    }
}
