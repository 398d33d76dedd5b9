/*
 * Presents a downloaded video ad from the local cache by opening VideoFullScreenActivity. It is
 * ready only while the impression limit allows another show, the ad data is present and
 * DOWNLOADED, and its cached file passes the size check. show checks this first, then passes the
 * ad's cache key plus the force-watch and mute settings to the activity.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.duapps.ad.video.VideoFullScreenActivity;

import java.io.File;

public class VideoReadyEvent extends BaseRewardAdapter {

    private static final String TAG = VideoReadyEvent.class.getSimpleName();

    private CachedAd adData;
    private final int position;

    public VideoReadyEvent(CachedAd data, int position) {
        adData = data;
        this.position = position;
    }

    @Override
    public final String getName() {
        return "download";
    }

    @Override
    public final void show(Context ctx, int sid) {
        // When the ad is not ready, no activity is launched.
        if (!isReady()) {
            AdConfig.doNothing();
            return;
        }
        ChannelConfig chCfg = ChannelConfig.loadConfig(sid);
        Intent intent = new Intent(ctx, VideoFullScreenActivity.class);
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only a landscape device gets an orientation extra, which keeps the player in
            // landscape while allowing either landscape side.
            intent.putExtra("predefinedOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The ad travels as its cache key, not as the object.
        intent.putExtra("adData", adData.getCacheKey());
        intent.putExtra("FORCE_WATCHING", chCfg.isForce("download"));
        intent.putExtra("MUTE_DEFAULT", PrefsStore.getBoolean("MUTE_DEFAULT"));
        ctx.startActivity(intent);
    }

    @Override
    public final boolean dismiss() {
        // Without adData, isReady returns false and show launches nothing.
        adData = null;
        return true;
    }

    @Override
    public final boolean isReady() {
        boolean readyState;
        // The impression limit is checked before the ad data, so a reached limit reports not ready
        // even for a downloaded file.
        if (!ImplLimitChecker.canPullImpl(AdConfig.getContext())) {
            return false;
        }
        if (adData == null) {
            readyState = false;
        } else if (adData.mediaType != CachedAd.AdState.DOWNLOADED) {
            readyState = false;
        } else {
            // 获取adData的缓存文件，如果缓存文件存在且大于50000字节，返回true，否则返回false
            File cache = DownloadManager.getInstance().getCachedFile(adData.extra);
            readyState = cache != null && cache.exists() && cache.length() > 50000L;
        }
        return readyState;
    }
}
