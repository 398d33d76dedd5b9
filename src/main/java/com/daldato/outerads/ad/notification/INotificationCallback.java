package com.daldato.outerads.ad.notification;

import com.duapps.ad.video.AdResult;

/**
 * Told how the video that a notification tap played ended.
 */
public interface INotificationCallback {
    /**
     * result is the rewarded video's outcome as the video SDK reports it.
     */
    void result(AdResult result);
}
