package com.duapps.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.list.AdListArrivalListener;

import java.util.List;

/**
 * Where the video SDK gets its parameters, slot orders and native ads, and where its stats go.
 */
public abstract class VideoDataSource {
    /**
     * Called by the SDK; each subclass supplies its own source.
     */
    public abstract List<VsdkParam> loadParams();

    /**
     * The slot's channel names in the order they are tried.
     */
    public abstract List<String> loadSids(int pid);

    public abstract void loadNativeAds(Context context, int pid, AdListArrivalListener listener);

    public abstract void reportBehavior(Context context, String info);

    public abstract void reportStats(Context context, String key, String info);

    public abstract void reportTypedStats(Context context, String key, String info);

    /** The video SDK's preferences. */
    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("du_video_sdk", Context.MODE_PRIVATE);
    }
}
