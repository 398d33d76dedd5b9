package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duapps.ad.base.LogHelper;

/**
 * Screen on/off and unlock broadcasts. The notification ad that an unlock is to start is not built
 * yet (issue 13), so for now it only logs them.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d("ScreenOnReceiver", "action: " + intent.getAction());
    }
}
