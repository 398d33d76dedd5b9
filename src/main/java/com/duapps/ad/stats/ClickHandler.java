package com.duapps.ad.stats;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.AdData;

/**
 * A click on an own-server ad: reports it and opens the ad's URL.
 */
public class ClickHandler {
    private final Context context;

    public ClickHandler(Context context) {
        this.context = context;
    }

    public void handleClick(StatsWrapper wrapper) {
        AdData data = wrapper.adData;
        StatsReporter.report(context, "click", "id", data.id, "sid", data.sid);
        if (TextUtils.isEmpty(data.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e("ClickHandler", "no app opens " + data.url, e);
        }
    }
}
