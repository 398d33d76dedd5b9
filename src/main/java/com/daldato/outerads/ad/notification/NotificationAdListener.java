package com.daldato.outerads.ad.notification;

import android.app.Notification;

public interface NotificationAdListener {
    /**
     * dataKey is the id of the NotificationData row. uiType comes from ADDataPipeMgr.
     */
    void onSuccess(Notification notification, int uiType, int dataKey);

    void onError(int errorCode);
}
