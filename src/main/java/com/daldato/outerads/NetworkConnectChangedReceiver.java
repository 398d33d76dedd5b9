package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duapps.ad.base.NetworkUtils;

/**
 * Prefetches the exit ad again once the network is back.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every broadcast, including when a connection drops. Only an available network
        // prefetches.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DuOuterAdNetwork.getInstance().exitFill();
        }
    }
}
