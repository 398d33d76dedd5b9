/*
 * Singleton that fetches and gates one interstitial ad at a time for the whole app. The expected
 * order is init to create the DuNativeAd, then loadAd to store the caller's OnAdCallBack and start
 * a fill if every gate passes. After that, notifyInterstitialAd is called from an activity to
 * launch InterstitialAdActivity if an ad is ready. The flags notified, filling and shown let each
 * loadAd cycle show at most one ad. InterstitialAdActivity reads the cache and callback from this
 * same instance and calls destroy when the ad goes away.
 */
package com.daldato.outerads.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.InstallTimeHelper;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.NativeAd;

public class InterstitialAdController {
    private static InterstitialAdController instance;
    private DuNativeAd nativeAd;
    private Context context;
    private OnAdCallBack callBack;
    /**
     * Per-cycle flags reset by loadAd: filling is set once fill has started, notified once
     * notifyInterstitialAd has run, and shown once it has launched the activity.
     */
    private boolean notified;
    private boolean filling;
    private boolean shown;

    private InterstitialAdController(Context context) {
        // The application context is kept, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    private void tryFill() {
        // Each gate below returns without filling, leaving filling false so notifyInterstitialAd
        // will show nothing; every gate but this first one reports its own reason code.
        if (Constant.interstitialAdSid <= 0){
            if(LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: sid is not init");
            }
            return;
        }

        boolean isOrg = ADLimitConfigMgr.isOrganicUser(context);
        boolean switchEnable = ADDataPipeMgr.getInstance(context).getInterstitialAdSwitch(isOrg);
        if (!switchEnable) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: switch is off");
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf4");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            StatsReportHelper.reportEvent(context, "isac", "iasf1");
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: no network");
            }
            return;
        }

        int protectTime = ADDataPipeMgr.getInstance(context).getInterstitialAdProTime(isOrg);
        // Hours are converted with 60L so the product is a long. With protectTime 2 the limit is
        // 7,200,000 ms, and an app installed one hour ago (3,600,000 ms) is still protected.
        if (protectTime * 60L * 60 * 1000 > InstallTimeHelper.getInstance().getTimeSinceInstall()) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: in protect time, protime = " + protectTime);
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf5");
            return;
        }

        int showLimit = ADDataPipeMgr.getInterstitialAdShowLimit(context, isOrg);
        if (LogHelper.DEBUG){
            LogHelper.d("InterstitialAdController", "showLimit " + showLimit);
        }
        long beginTime = ADLimitConfigMgr.getISBeginTimeOfDay(context);
        long currentTime = System.currentTimeMillis();
        // When more than 24 hours have passed since the stored begin time, the stored show count
        // is set to 0 before it is read.
        if (currentTime - beginTime > 24 * 60 * 60 * 1000L){
            ADLimitConfigMgr.setISShowCounts(context, 0);
        }
        int showCount = ADLimitConfigMgr.getISShowCounts(context);
        if(LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdController", "showCount " + showCount);
        }

        // With a limit of 3 and 3 shows already counted, 3 <= 3 holds and no fill starts; a limit
        // of 0 or less never fills.
        if (showLimit <= showCount) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf3");
            return;
        }

        // fill dereferences nativeAd, so init must have run before loadAd.
        nativeAd.fill();
        filling = true;
    }

    private boolean hasValidAd() {
        // An ad counts as valid only if the DuNativeAd exists, holds at least one ad and the
        // network is still up at show time.
        if (nativeAd == null || nativeAd.getTotal() <= 0 || !NetworkUtils.isNetworkAvailable(context)) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "Not fill, Caused by no validate ad");
            }
            return false;
        }
        return true;
    }

    public static InterstitialAdController getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (InterstitialAdController.class) {
                if (instance == null) {
                    instance = new InterstitialAdController(context);
                }
            }
        }

        return instance;
    }

    public void destroy() {
        // Clearing the callback turns later dismissAd calls from the activity into no-ops until
        // the next loadAd.
        callBack = null;
        if (nativeAd != null) {
            nativeAd.setMobulaAdListener(null);
            nativeAd.destroy();
        }
    }

    public NativeAd getCache() {
        // Null before init has run.
        return nativeAd != null ? nativeAd.getCacheAd() : null;
    }

    public OnAdCallBack getCallBack() {
        return callBack;
    }

    public void init() {
        nativeAd = new DuNativeAd(context, Constant.interstitialAdSid);
    }

    public void loadAd(OnAdCallBack callBack) {
        // Resetting the flags starts a new cycle, so a finished cycle's notified state does not
        // block this one.
        this.callBack = callBack;

        this.notified = false;
        this.filling = false;
        this.shown = false;

        tryFill();
    }

    public boolean notifyInterstitialAd(Activity activity) {
        // Shows only on the first call of a cycle, and only if a fill was started in it.
        if (!notified && this.filling){
            if (hasValidAd()) {
                shown = true;
                notified = true;
                filling = false;
                // The activity is started before onAdLoaded is sent, and it takes the ad from
                // getCache on its own.
                activity.startActivity(new Intent(activity, InterstitialAdActivity.class));

                if (callBack != null) {
                    callBack.onAdLoaded();
                }

                return true;
            } else {
                StatsReportHelper.reportEvent(context, "isac", "iasf2");
            }
        }

        // Reached when this call showed nothing. If no earlier call in the cycle showed an ad, the
        // ad and callback are released; if one did, they are left for the running activity. Either
        // way, later calls in this cycle return false.
        if (!shown) {
            destroy();
        }

        notified = true;
        filling = false;

        return false;
    }
}
