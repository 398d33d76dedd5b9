package com.duapps.ad.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duapps.ad.cache.NetworkEventHub;
import com.duapps.ad.cache.SystemUtils;

/**
 * Tells the video channels when the network comes: event 8, "CN_AVAILABLE" for any connection
 * and "CW_AVAILABLE" for Wi-Fi.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Starts false, so the first broadcast that finds a connection counts as newly available.
     */
    public static boolean currentNetworkAvailable;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = SystemUtils.isNetworkAvailable(context);
        boolean wasAvailable = currentNetworkAvailable;
        currentNetworkAvailable = available;
        // CN_AVAILABLE fires only on a change from down to up.
        if (available && !wasAvailable) {
            NetworkEventHub.instance.notifyObservers(8, "CN_AVAILABLE", null);
        }
        // Unlike CN_AVAILABLE, CW_AVAILABLE fires on every broadcast while Wi-Fi (type 1) is up.
        if (available && SystemUtils.getNetworkType(context) == 1) {
            NetworkEventHub.instance.notifyObservers(8, "CW_AVAILABLE", null);
        }
    }
}
