package com.daldato.outerads.ad.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.view.ADSplashFullScreenCardView;
import com.daldato.outerads.ad.view.DXClickListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.InstallTimeHelper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Loads the splash ad under the splash switch, protect time and daily limit, hands its card to the
 * host for the configured show time, then opens the target activity.
 */
public class SplashScreenAdController {
    private static final SplashScreenAdController INSTANCE = new SplashScreenAdController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private DuNativeAd nativeAd;
    private ISplashCallback callback;
    private Class targetAct;
    /**
     * showing means a card is up and its timer runs.
     */
    private boolean showing;
    /**
     * ended makes end() run once per load, and turns a late onAdLoaded into an end.
     */
    private boolean ended;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            end();
        }
    };

    public static SplashScreenAdController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTargetAct(Class targetAct) {
        this.targetAct = targetAct;
    }

    public void loadAd(ISplashCallback callback) {
        this.callback = callback;
        // A new load resets both flags, so the singleton can show again.
        showing = false;
        ended = false;
        if (!canShow()) {
            // Posted rather than called, so onSplashEnd reaches the host only after loadAd
            // returns.
            handler.post(endRunnable);
            return;
        }
        nativeAd = new DuNativeAd(context, Constant.splashScreenSid);
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                NativeAd ad = duNativeAd.getDuAdData();
                // The host may have finished its splash while the ad loaded. In that case the ad
                // is dropped.
                if (ended || ad == null) {
                    end();
                    return;
                }
                show(ad);
            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                end();
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {
            }
        });
        nativeAd.load();
    }

    /** The host's own splash is done; if no ad is showing, the splash ends now. */
    public void setSplashFinished() {
        // While a card shows, the timer or the close button ends the splash instead.
        if (!showing) {
            end();
        }
    }

    private boolean canShow() {
        if (context == null || Constant.splashScreenSid <= 0 || !ADLimitConfigMgr.getSPSwitch(context)
                || !ADDataPipeMgr.getSplashSwitch(context)) {
            return false;
        }
        // Protect time is in hours: 24 blocks the first 86,400,000 ms after install. 60L keeps the
        // product in long.
        if (ADDataPipeMgr.getSplashProTime(context) * 60L * 60 * 1000
                > InstallTimeHelper.getInstance().getTimeSinceInstall()) {
            return false;
        }
        // This is a rolling 24-hour window from the stored begin time, not a calendar day. Once it
        // passes, the count restarts at zero.
        if (System.currentTimeMillis() - ADLimitConfigMgr.getSPBeginTimeOfDay(context) > 24 * 60 * 60 * 1000L) {
            ADLimitConfigMgr.setSPBeginTimeOfDay(context);
            ADLimitConfigMgr.setSPShowCounts(context, 0);
        }
        // A limit of 0 or below never shows.
        return ADLimitConfigMgr.getSPShowCounts(context) < ADDataPipeMgr.getSplashShowLimit(context);
    }

    private void show(final NativeAd ad) {
        showing = true;
        ADSplashFullScreenCardView card = new ADSplashFullScreenCardView(context, ad);
        card.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end();
            }
        });
        card.setDXClickListener(new DXClickListener() {
            @Override
            public void onViewClicked() {
                StatsReportHelper.reportSplashAdClick(context, ad.getSourceType());
            }
        });
        // Counted when shown, not when loaded, so failed loads use none of the daily limit.
        ADLimitConfigMgr.setSPShowCounts(context, ADLimitConfigMgr.getSPShowCounts(context) + 1);
        card.reportShow();
        StatsReportHelper.reportSplashAdShow(context, ad.getSourceType());
        callback.onSplashAdShow(card);
        // The show time is in milliseconds.
        handler.postDelayed(endRunnable, ADDataPipeMgr.getSplashShowTime(context));
    }

    private void end() {
        if (ended) {
            return;
        }
        ended = true;
        showing = false;
        // Drops a pending timer, which would otherwise end the next loadAd's splash once the flags
        // are reset.
        handler.removeCallbacks(endRunnable);
        if (nativeAd != null) {
            // The listener is cleared first, so the destroyed ad calls nothing back.
            nativeAd.setMobulaAdListener(null);
            nativeAd.destroy();
        }
        if (callback != null) {
            callback.onSplashEnd();
        }
        // Without a target activity, the host only gets onSplashEnd.
        if (targetAct != null) {
            // NEW_TASK is needed because context is the application context, not an activity.
            context.startActivity(new Intent(context, targetAct).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
