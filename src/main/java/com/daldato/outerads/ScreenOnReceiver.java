package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.outerads.ad.notification.NotificationAdController;

/**
 * When the user unlocks the screen, the notification ad is tried.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action this receiver gets is ignored. Only the unlock (USER_PRESENT) loads the
        // ad.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            NotificationAdController.getInstance(context).loadNotifyAd();
        }
    }
}
