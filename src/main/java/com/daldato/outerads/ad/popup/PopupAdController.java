/*
 * Loads a pop-up native ad and, once it arrives, starts PopupAdActivity. loadAd checks a chain of
 * gates: a configured sid, the switch from ADDataPipeMgr, network, a protection period after
 * install and a daily show limit. Each gate except the sid check reports a reason code to
 * StatsReportHelper and stops. After a successful load the start is delayed so the total wait from
 * the call matches the requested delay, and just before starting, cancel and canShowAd can still
 * stop it. init must run before loadAd, and destroy releases the ad.
 */
package com.daldato.outerads.ad.popup;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.InstallTimeHelper;

public class PopupAdController {
    private static final String TAG = "PopupAdController";
    private Context context;
    private static PopupAdController instance;
    /**
     * Created by init and read by PopupAdActivity through getDuNativeAd; it is null until init
     * runs.
     */
    private DuNativeAd nativeAd;
    private Handler handler;
    /**
     * Checked by the delayed show runnable; set by cancel and reset by each loadAd.
     */
    private boolean cancelled;
    /**
     * Holds the last scene passed to loadAd. The runnable and PopupAdActivity read it when they
     * run, so a newer call replaces the scene they report.
     */
    private String scene;

    private PopupAdController(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the single instance on first use with double-checked locking; context arguments on
     * later calls are ignored.
     */
    public static PopupAdController getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdController.class) {
                if (instance == null) {
                    instance = new PopupAdController(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        nativeAd = new DuNativeAd(context, Constant.popupSid);
    }

    public void loadAd(String scene) {
        loadAd(scene, 0);
    }

    public DuNativeAd getDuNativeAd() {
        return this.nativeAd;
    }

    public String getScene(){
        return this.scene;
    }

    /**
     * delay is in milliseconds and counts from this call, not from the end of the load.
     */
    public void loadAd(final String scene, final long delay) {
        cancelled = false;
        this.scene = scene;
        final long startTime = System.currentTimeMillis();

        if (Constant.popupSid <= 0) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "ad: sid is not init");
            }
            return;
        }

        boolean styleOrganic = ADLimitConfigMgr.isOrganicUser(context);
        // Organic and other users each get their own switch, protection time and show limit from
        // ADDataPipeMgr.
        boolean isOn = ADDataPipeMgr.getInstance(context).getPopupAdSwitch(styleOrganic);

        if (!isOn) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "ad: switch is off");
            }
            StatsReportHelper.reportPopAdFailedReason(context, "pasf4", scene);
            return;
        }

        boolean isNetWorkOk = Utils.checkNetWork(context);
        if (!isNetWorkOk) {
            StatsReportHelper.reportPopAdFailedReason(context, "pasf1", scene);
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "ad: no network");
            }
            return;
        }

        //保护期内不请求
        int protectTime = ADDataPipeMgr.getInstance(context).getPopupAdProTime(styleOrganic);

        // protectTime is in hours. For example, 2 gives 7,200,000 ms, which is checked against
        // InstallTimeHelper.getInstance().getTimeSinceInstall(). The 1000L forces long arithmetic so large hour values do not overflow int.
        if (protectTime * 60 * 60 * 1000L > InstallTimeHelper.getInstance().getTimeSinceInstall()) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "ad: in protect time, protime = " + protectTime);
            }
            StatsReportHelper.reportPopAdFailedReason(context, "pasf5", scene);
            return;
        }

        int showLimit = ADDataPipeMgr.getPopupAdShowLimit(context, styleOrganic);
        if (LogHelper.DEBUG) {
            LogHelper.d(TAG, "showLimit " + showLimit);
        }

        //是新的一天
        if ((System.currentTimeMillis() - ADLimitConfigMgr.getPopBeginTimeOfDay(context))
            > 86400000L) {
            ADLimitConfigMgr.setPopShowCounts(context, 0);
        }

        int showCount = ADLimitConfigMgr.getPopShowCounts(context);
        if (LogHelper.DEBUG) {
            LogHelper.d(TAG, "showCount " + showCount);
        }

        // Example: with a limit of 3 and 3 shows already counted, loading stops and pasf3 is
        // reported.
        if (showLimit <= showCount) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG,
                    "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }
            StatsReportHelper.reportPopAdFailedReason(context, "pasf3", scene);
            return;
        }

        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                long passedTime = System.currentTimeMillis() - startTime;
                // Subtracts the load time from the requested delay. For example, a delay of 5000
                // with a 1200 ms load posts after 3800 ms, while a load longer than the delay
                // gives a negative value, so the runnable runs without waiting.
                final long realDelay = delay - passedTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The checks are repeated at show time because the screen, network or app
                        // state may change during the delay. When canShowAd fails for lack of
                        // network, both pasf1 and pasf6 are reported.
                        if (cancelled || !canShowAd()) {
                            StatsReportHelper.reportPopAdFailedReason(context, "pasf6",
                                PopupAdController.this.scene);
                            return;
                        }
                        Intent intent = new Intent(context, PopupAdActivity.class);
                        // NEW_TASK is needed because context is the application context, not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, realDelay);
            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                StatsReportHelper.reportPopAdFailedReason(context, "pasf2",
                    PopupAdController.this.scene);
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {

            }
        });
        nativeAd.load();
    }

    /**
     * Clears every pending callback on the main-thread handler. The flag also stops a show posted
     * by a load that completes after this call, until the next loadAd resets it.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Allows a show only with network, with the screen on and not locked, when Utils.isInSelfApp()
     * is true, and, on Android 5.0 or lower, only when Utils.isHome(context) is false.
     */
    private boolean canShowAd() {
        boolean canShow = true;
        if (!Utils.checkNetWork(context)) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "ad: no network");
            }
            canShow = false;
            StatsReportHelper.reportPopAdFailedReason(context, "pasf1", scene);
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!powerManager.isScreenOn() || keyguardManager.inKeyguardRestrictedInputMode()) {
                if (LogHelper.DEBUG) {
                    LogHelper.d(TAG, "ad: not screen on");
                }
                canShow = false;
            } else {
                if ((!Utils.isInSelfApp() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && Utils.isHome(context)))) {
                    if (LogHelper.DEBUG) {
                        LogHelper.d(TAG, "ad: not in SelfApp");
                    }
                    canShow = false;
                }
            }
        }

        return canShow;
    }

    /**
     * Clears the listener before destroying, so no later load callback reaches this controller.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.setMobulaAdListener(null);
            nativeAd.destroy();
        }
    }
}
