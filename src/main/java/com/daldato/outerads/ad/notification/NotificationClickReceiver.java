/*
 * Handles a tap on the rewards notification by playing the video ad. onReceive reports the click
 * and picks a load timeout. It then either plays a video that is already playable or loads one
 * with a timeout running on a background HandlerThread. Playback needs a foreground activity;
 * without one the app is launched and lifecycleCallback plays the video when an activity resumes.
 * When the video ends, the result goes to the callback held by NotificationAdController; if the
 * timeout fires first, a later playable event is ignored.
 */
package com.daldato.outerads.ad.notification;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.ad.base.ActivityLifeCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.cache.AppLifecycleTracker;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;

public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Delay before a pending load is given up; set on each onReceive.
     */
    private int timeout;
    private DuVideoAd videoAd;
    private Handler handler;
    /**
     * Written by timeoutTask on the handler thread and read in onAdPlayable.
     */
    private volatile boolean timedOut;
    private Context context;
    /**
     * Keeps onAdPlayable from starting a second playback once playAd has been called directly.
     */
    private volatile boolean playing;
    private DuVideoAdListener videoAdListener = new DuVideoAdListener() {
        @Override
        public void onAdStart() {
            // Once playback starts, the resume hook is removed so later activity resumes do not
            // call playAd again.
            AppLifecycleTracker.getInstance().removeLifecycleCallbacks(lifecycleCallback);
        }

        @Override
        public void onAdPlayable() {
            // Too late, or a video is already playing: nothing more to do.
            if (timedOut || playing) {
                return;
            }
            if (handler != null) {
                // A video ready in time cancels the timeout and stops the handler thread.
                handler.removeCallbacks(timeoutTask);
                handler.getLooper().quit();
            }
            Activity activity = AppLifecycleTracker.getInstance().getForegroundActivity();
            LogHelper.userLog("==========foregroundActivity == null : " + (activity == null));
            LogHelper.d("NotificationClickReceiver", "foregroundActivity == null : " + (activity == null));
            // With no activity in front, the app is opened and playback waits for
            // lifecycleCallback's onActivityResumed.
            if (activity == null) {
                AppLifecycleTracker.getInstance().addLifecycleCallbacks(lifecycleCallback);
                NetworkUtils.launchApp(context, context.getPackageName());
            } else {
                playing = true;
                videoAd.playAd(context);
            }
        }

        @Override
        public void onAdEnd(AdResult adResult) {
            // The listener is removed after one video so its events stop reaching this receiver.
            videoAd.removeListener(videoAdListener);
            INotificationCallback callback = NotificationAdController.getInstance(context).getCallback();
            if (callback != null) {
                // Nothing is delivered if no callback has been set on NotificationAdController.
                callback.result(adResult);
            }
        }

        @Override
        public void onAdError(AdError adError) {

        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // -1 stands for a missing extra; both values only go into the click report.
        int uiType = bundle.getInt("uiType", -1);
        int imageId = bundle.getInt("imageId", -1);
        StatsReporter.reportNotificationClick(context, uiType, imageId);
        LogHelper.userLog("==========onReceive uiType :" + uiType);
        LogHelper.d("NotificationClickReceiver", "==========onReceive uiType :" + uiType);
        this.context = context;
        int userType;
        boolean organicUser = ADLimitConfigMgr.isOrganicUser(this.context);
        userType = ADDataPipeMgr.getNotificationUserType(this.context);
        // User type 0, or type 1 for a non-organic user, gets a fixed 10000; the others use the
        // configured timeout.
        if (userType == 0 || (userType == 1 && !organicUser)) {
            // timeout is in ms, like the config's no_timeout.
            timeout = 10000;
        } else {
            timeout = ADDataPipeMgr.getNotificationTimeout(this.context);
        }
        videoAd = DuVideoAdsManager.getVideoAd(context, Constant.videoAdSid);
        // The listener is set on both paths, because onAdStart and onAdEnd are needed even when
        // the video is already playable.
        videoAd.setListener(videoAdListener);
        LogHelper.userLog("==========duVideoAd.isAdPlayable : " + videoAd.isAdPlayable());
        LogHelper.d("NotificationClickReceiver", "==========duVideoAd.isAdPlayable : " + videoAd.isAdPlayable());
        if (videoAd.isAdPlayable()) {
            Activity activity = AppLifecycleTracker.getInstance().getForegroundActivity();
            LogHelper.userLog("==========foregroundActivity == null : " + (activity == null));
            LogHelper.d("NotificationClickReceiver", "foregroundActivity == null : " + (activity == null));
            // Same hand-off as in onAdPlayable: launch the app and play on the next resumed
            // activity.
            if (activity == null) {
                AppLifecycleTracker.getInstance().addLifecycleCallbacks(lifecycleCallback);
                NetworkUtils.launchApp(this.context, this.context.getPackageName());
            } else {
                playing = true;
                LogHelper.userLog("==========duVideoAd.playAd1");
                videoAd.playAd(context);
            }
        } else {
            // The timeout runs on a background thread; the task sets timedOut, which onAdPlayable
            // reads, and ends the thread, as a playable video before it does.
            HandlerThread handlerThread = new HandlerThread("no", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(timeoutTask, timeout);
            timedOut = false;
            StatsReporter.reportVideoLoad(this.context);
            videoAd.load();
        }
    }

    /**
     * Added only while waiting for a foreground activity; the resumed activity's application
     * context is used for playAd, and onAdStart removes the hook.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallback = new ActivityLifeCallback() {
        @Override
        public void onActivityResumed(Activity activity) {
            LogHelper.d("NotificationClickReceiver", "onActivityResumed : " + Thread.currentThread());
            videoAd.playAd(activity.getApplicationContext());
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            // Quitting the looper ends the HandlerThread, so a load that times out leaves no
            // thread behind.
            handler.getLooper().quit();
        }
    };
}
