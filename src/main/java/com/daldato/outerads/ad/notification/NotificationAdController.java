/*
 * Decides when to post a rewards notification backed by a video ad, and posts it. loadNotifyAd
 * checks the user type, notification permission, the interval since the last notification, a
 * first-launch window and the time since the last exit. showOrLoadVideo then rolls against a
 * percentage and either posts at once if the video is playable or loads it and posts from
 * onAdPlayable. showNotification builds the notification from a rotating list of NotificationData
 * and routes its tap to NotificationClickReceiver. The loading flag keeps a second run from
 * starting and is cleared when a run stops early, fails or posts.
 */
package com.daldato.outerads.ad.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class NotificationAdController {
    private static final String TAG = NotificationAdController.class.getSimpleName();
    /**
     * Percentage set by loadNotifyAd and read by showOrLoadVideo; 0 means no notification.
     */
    private int probability;
    /**
     * Set at the start of a run and cleared where it ends, including inside the video and
     * notification callbacks.
     */
    private volatile boolean loading;
    private Context context;
    private INotificationCallback callback;
    private static NotificationAdController instance;
    private DuVideoAd videoAd;
    /**
     * Lets onAdPlayable post at most one notification per video load; showOrLoadVideo resets it
     * just before load.
     */
    private volatile boolean notifyShown;
    /**
     * Static and created lazily when the first notification is posted.
     */
    private static NotificationManager notificationManager;
    /**
     * Position in the NotificationData list, stored through ADLimitConfigMgr so the rotation
     * carries on across runs.
     */
    private volatile int currentIndex;

    private DuVideoAdListener videoAdListener = new DuVideoAdListener() {
        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdPlayable() {
            LogHelper.d(TAG, "onAdPlayable");
            if (!notifyShown) {
                notifyShown = true;
                LogHelper.userLog("==========NotificationAdController onAdPlayable show notify ");
                showNotification();
            }
        }

        @Override
        public void onAdEnd(AdResult result) {

        }

        @Override
        public void onAdError(AdError adError) {
            // A failed load ends the run so the next loadNotifyAd can start.
            loading = false;
            LogHelper.userLog("==========NotificationAdController onAdError ");
            LogHelper.d(TAG, "adError " + adError.getErrorMessage());
        }
    };

    private NotificationAdController(Context context) {
        this.context = context.getApplicationContext();
        videoAd = DuVideoAdsManager.getVideoAd(this.context, Constant.videoAdSid);

        // add for android O
        if(Utils.isTargetBeyondO(this.context)) {
            // Apps targeting Android O or later must post on a channel; the "game" channel is
            // created once, when the singleton is built.
            NotificationChannel channel = new NotificationChannel("game", "Rewards Message",NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

    }

    /**
     * Returns true unless the platform says otherwise. On N and later it asks
     * NotificationManagerCompat, and on KitKat to M it reads the app op. Below KitKat, or when any
     * reflection step throws, it stays true.
     */
    private boolean hasNotificationPermission(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        Boolean hasRight = true;
        if (sdkInt >= Build.VERSION_CODES.N) { // android 7.0
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) { // android 4.4

            // AppOpsManager.checkOpNoThrow is hidden, so it is called through reflection
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                String mPackageName = context.getApplicationContext().getPackageName();
                int mUid = appInfo.uid;
                Class mAppOpsManagerClass = Class.forName(AppOpsManager.class.getName());
                Method method = mAppOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Field field = mAppOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                int value = (Integer) field.get(Integer.class);
                Integer invoke = (Integer) method.invoke(mAppOps, value, mUid, mPackageName);
                // Any mode other than MODE_ALLOWED, such as ignored or default, counts as no
                // permission.
                if (invoke == AppOpsManager.MODE_ALLOWED) {
                    hasRight = true;
                } else {
                    hasRight = false;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return hasRight;
    }

    private void showOrLoadVideo() {
        // A probability of 0, which loadNotifyAd sets for excluded user types, ends the run before
        // any roll.
        if(probability < 1){
            loading = false;
            return;
        }
        Random mRandom = new Random();
        // nextInt(100) gives 0 to 99, and the run goes on when the roll is at most probability.
        // With probability 30 the values 0 to 30 pass, 31 of 100 (31%); a probability of 99 or
        // more always passes.
        int random = mRandom.nextInt(100);
        if(random > probability){
            loading = false;
            return;
        }

        // The listener is attached before load so onAdPlayable can post once the video is ready;
        // onSuccess removes it again.
        videoAd.setListener(videoAdListener);
        LogHelper.userLog("==========NotificationAdController load duVideoAd.isAdPlayable() " + videoAd.isAdPlayable());
        if (!videoAd.isAdPlayable()) {
            LogHelper.d(TAG, "video is not playable , now load video");
            StatsReporter.reportVideoLoad(context);
            // Reset so the coming onAdPlayable for this load may post.
            notifyShown = false;
            videoAd.load();
        } else {
            // The video is already ready, so the notification goes out without waiting for
            // onAdPlayable.
            showNotification();
        }
    }

    private void showNotification() {
        LogHelper.d(TAG, "showNotify");
        final ArrayList<NotificationData> mData = NotificationDataManager.getInstance(context).getNotificationData();
        // Without data no notification can be built, and the run ends.
        if (mData.size() == 0) {
            // No data
            LogHelper.d(TAG, "mData.size() == 0");
            loading = false;
            return;
        }
        currentIndex = ADLimitConfigMgr.getNOShowIndex(context);
        // The stored index can point past the end if the list has shrunk, so it restarts at 0.
        if (currentIndex >= mData.size()) {
            currentIndex = 0;
        }
        LogHelper.d(TAG, "current index : " + currentIndex + ", data size : " + mData.size());
        NotificationData data = mData.get(currentIndex);
        NotificationDataManager.getInstance(context).updateNoData(data);
        NotificationAdCardController controller =
                new NotificationAdCardController(context, data);
        // The result of building the notification comes back through this listener, which is
        // attached before getRemoteView is called.
        controller.setAdNotificationListener(new NotificationAdListener() {

            @Override
            public void onSuccess(Notification notification, int uiType, int dataKey) {
                loading = false;
                if (notification != null) {
                    // A tap sends a broadcast to NotificationClickReceiver carrying uiType and the
                    // data key for its click report. FLAG_UPDATE_CURRENT replaces the extras of an
                    // earlier pending intent with request code 0.
                    Intent intent = new Intent(context, NotificationClickReceiver.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uiType", uiType);
                    bundle.putInt("imageId", dataKey);
                    intent.putExtras(bundle);
                    intent.setAction("game.notification.click");
                    notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.
                                getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    LogHelper.userLog("==========NotificationAdController show notify ");
                    // The id is Constant.videoAdSid every time, so a new notification replaces one
                    // still shown.
                    notificationManager.notify(Constant.videoAdSid, notification);
                    // This time starts the interval that loadNotifyAd checks on later runs.
                    ADLimitConfigMgr.setNOLastShowTime(context);
                    // The index advances cyclically: with 3 items, index 2 goes back to 0 and
                    // index 1 goes to 2.
                    if (currentIndex >= (mData.size() - 1)) {
                        currentIndex = 0;
                    } else {
                        currentIndex++;
                    }
                    ADLimitConfigMgr.setNOShowIndex(context, currentIndex);
                    StatsReporter.reportNotificationShow(context, uiType, dataKey);
                    // Removes the listener so a later playable event from this video does not post
                    // again.
                    videoAd.removeListener(videoAdListener);
                    LogHelper.d(TAG, "next index : " + currentIndex);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Only the loading flag is cleared on error; the index and last show time stay, so
                // the same item is tried on the next run.
                loading = false;
            }
        });
        controller.getRemoteView();
    }

    public static NotificationAdController getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationAdController.class) {

                if (instance == null) {
                    instance = new NotificationAdController(context);
                }
            }
        }
        return instance;
    }

    public void loadNotifyAd() {
        LogHelper.userLog("==========NotificationAdController loadNotifyAd");
        LogHelper.d(TAG, "loadNotifyAd mLoading : " + loading);
        // A run already in progress makes this call a no-op.
        if (loading) {
            return;
        }
        loading = true;
        int exitTime = ADDataPipeMgr.getNotificationExitTime(context);
        int intervalTime;
        int userType;

        boolean organicUser = ADLimitConfigMgr.isOrganicUser(context);
        userType = ADDataPipeMgr.getNotificationUserType(context);
        // Type 0 excludes everyone, 1 excludes non-organic users and 2 excludes organic users. An
        // excluded user gets probability 0, so showOrLoadVideo stops, and intervalTime 24 only
        // affects the checks before it.
        if (userType == 0 || (userType == 1 && !organicUser) || (userType == 2 && organicUser)) {
            intervalTime = 24;
            probability = 0;
        } else {
            intervalTime = ADDataPipeMgr.getNotificationIntervalTime(context);
            probability = ADDataPipeMgr.getNotificationProbability(context);
        }

        boolean isPermit = hasNotificationPermission(context);
        if (!isPermit) {
            loading = false;
            LogHelper.d(TAG, "app no switch 0");
            return;
        }
        // Milliseconds past the end of the interval, negative while still inside it. With
        // intervalTime 6 and the last notification 4 hours ago, 4 h - 6 h = -2 h, so the run
        // stops.
        long interTime = System.currentTimeMillis() - ADLimitConfigMgr.getNOLastShowTime(context)
                - intervalTime * 60L * 60 * 1000;
        LogHelper.d(TAG, "interTime : " + interTime);
        // A stored time of 0 or less means nothing has been shown yet, so the interval check is
        // skipped.
        if (ADLimitConfigMgr.getNOLastShowTime(context) > 0) {
            if (interTime < 0) {
                LogHelper.d(TAG, "in intervaltime");
                LogHelper.userLog("==========NotificationAdController in intervaltime ");
                loading = false;
                return;
            }
        }
        // No recorded exit and less than 30 minutes since first activation count as the first
        // launch, and nothing is shown.
        if (ADLimitConfigMgr.getLastExitTime(context) <= 0 &&
                (System.currentTimeMillis() - ADLimitConfigMgr.getFirstActiveTime(context) < 30 * 60 * 1000L)) {
            LogHelper.d(TAG, "first launch");
            LogHelper.userLog("==========NotificationAdController first launch ");
            loading = false;
            return;
        }
        // exitTime is in minutes. With exitTime 10 and the last exit 5 minutes ago, 5 - 10 = -5
        // minutes, so the run stops. With no recorded exit, interTime is about the current time
        // and the check passes.
        interTime = System.currentTimeMillis() - ADLimitConfigMgr.getLastExitTime(context)
                - exitTime * 60L * 1000;
        LogHelper.d(TAG, "exitTime : " + ADLimitConfigMgr.getLastExitTime(context) +
                " interTime : " + interTime);
        if (interTime < 0) {
            LogHelper.d(TAG, "in exittime");
            LogHelper.userLog("==========NotificationAdController in exittime ");
            loading = false;
            return;
        }
        showOrLoadVideo();
    }

    /**
     * Read by NotificationClickReceiver to deliver the video's result when it ends.
     */
    public INotificationCallback getCallback() {
        return callback;
    }

    public void setCallback(INotificationCallback callback) {
        this.callback = callback;
    }
}
