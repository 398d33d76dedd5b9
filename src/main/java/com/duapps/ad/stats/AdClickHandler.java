package com.duapps.ad.stats;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duapps.ad.base.LogHelper;

/**
 * A click on an ad the SDK shows itself: reports it and opens where the ad leads.
 */
public class AdClickHandler {
    private final Context context;

    public AdClickHandler(Context context) {
        this.context = context;
    }

    /**
     * The click counts even when the ad has no URL to open.
     */
    public void handleClick(AdStatsData data) {
        ClickStats.reportClick(context, data);
        if (TextUtils.isEmpty(data.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
        // Needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e("AdClickHandler", "no app opens " + data.url, e);
        }
    }
}
