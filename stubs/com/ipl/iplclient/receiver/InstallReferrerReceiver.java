package com.ipl.iplclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ipl.iplclient.basic.IPLLib;

/**
 * Stand-in for the attribution library's install-referrer receiver: hands the referrer to
 * {@link IPLLib}.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            IPLLib.onReferrer(intent.getStringExtra("referrer"));
        }
    }
}
