/*
 * Loads Intowow rewarded videos on the main thread and turns the SDK's callbacks into listener
 * events: 3 on load, 4 on error, 1 when the video starts and 2 with an AdResult on dismissal. A
 * load runs when message 10 reaches handleMessage, so every scheduleLoad call, including those
 * from onResume, onRewarded and dismissal, goes through the same coalesced path. init must run
 * before scheduleLoad or onResume, because the handler is created only there. The click, reward
 * and quarter-progress flags belong to one playback and are reset when display begins and again
 * after dismissal.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;
import com.intowow.sdk.Ad;
import com.intowow.sdk.AdError;
import com.intowow.sdk.I2WAPI;
import com.intowow.sdk.RequestInfo;
import com.intowow.sdk.RewardedVideoAd;

/**
 * Intowow rewarded video loader.
 */
public class IntowowRewardedLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {
    private static final String TAG = IntowowRewardedLoader.class.getSimpleName();
    /**
     * Created in init on the main looper, so every load request and its bookkeeping run on the
     * main thread.
     */
    private Handler handler;
    /**
     * Ad from the latest load request; each load replaces it, and onAdLoaded hands on the ad that
     * loaded.
     */
    private RewardedVideoAd loadedAd;
    /**
     * Ad on screen at the moment, the one whose display began, so a reload during playback cannot
     * replace the one destroyed on dismiss.
     */
    private RewardedVideoAd playingAd;
    /**
     * Elapsed-realtime timestamp of the latest load request; onAdLoaded subtracts it to report how
     * long the load took.
     */
    private long requestStartTime;
    /**
     * Click and reward flags for the current playback; they are copied into the AdResult sent on
     * dismissal.
     */
    private boolean clicked = false;
    private boolean rewarded = false;
    /**
     * Set by onVideoStart so onRewarded can tell a reward that arrives during playback from one
     * that arrives without a started video.
     */
    private boolean awaitingReward = false;
    /**
     * These three flags make each quarter-progress event (25%, 50%, 75%) fire at most once per
     * playback; onRewardedVideoDisplayed clears them.
     */
    private boolean reported25 = false;
    private boolean reported50 = false;
    private boolean reported75 = false;

    public IntowowRewardedLoader(Context context, int slotId) {
        super(context, slotId, "intowow");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
        // Queues a load three seconds after resume; if a load is already pending, handleMessage
        // removes the extra messages, so only one request starts.
        scheduleLoad(3000);
    }

    // Message 10 triggers an ad load in handleMessage().
    @Override
    public void scheduleLoad(long delayMillis) {
        handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public void init(Context context, ChannelConfig config) {
        // The initialized flag from the base class makes SDK init, lifecycle registration and
        // handler creation happen once per loader instance.
        if (!initialized) {
            I2WAPI.init(context, true, true);
            // The registered callbacks forward only activity resume and pause to I2WAPI.
            AppLifecycleTracker.getInstance().addLifecycleCallbacks(activityCallbacks);
            handler = new Handler(Looper.getMainLooper(), this);
            initialized = true;
        }
    }

    private RewardedVideoAd.RewardedVideoAdListener adListener = new RewardedVideoAd.RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(final Ad ad) {
            AdLog.debug(TAG, sid + "-> onAdLoaded: ad is " + ad);
            // A successful load clears the retry counter that stopLoading keeps in the base
            // class.
            retryCount = 0;
            // Example: a request started at 10000 ms that loads at 12500 ms reports a cost of 2500
            // ms with code 200.
            long costTime = SystemClock.elapsedRealtime() - requestStartTime;
            // 3: loaded
            notifyListeners(3, new IntowowAdWrapper((RewardedVideoAd) ad));
            AdReporter.reportItwveEvent(sid, 200, costTime);
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdLog.debug(TAG, sid + "-> onAdClicked");
            clicked = true;
            AdReporter.reportClick(context, "intowow", sid);
            // Exceptions thrown by the app's click callback are caught and printed, so they cannot
            // escape into the SDK's callback.
            if (AdConfig.callback != null) {
                try {
                    AdConfig.callback.onClick(sid, "intowow");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdImpression(Ad ad) {
        }

        @Override
        public void onError(final Ad ad, final AdError adError) {
            final int sdkCode = adError.getErrorCode();
            AdLog.debug(TAG, sid + "-> onError:" + sdkCode + ", msg: " + adError.getErrorMessage());
            // 4: error
            notifyListeners(4, new com.duapps.ad.AdError(adError.getErrorCode(),
                    adError.getErrorMessage()));
            // Sends the error to the listener first, then lets the base class handle retry through
            // stopLoading.
            stopLoading();
            // A failed load reports -1 as its cost, since no load time exists.
            AdReporter.reportItwveEvent(sid, sdkCode, -1L);
        }

        @Override
        public void onRewarded(Ad ad) {
            AdLog.debug(TAG, sid + "-> onRewarded: ad is " + ad);
            // The flag is cleared on the first reward. A second onRewarded in the same playback
            // therefore falls into the else branch and schedules a reload.
            if (awaitingReward) {
                awaitingReward = false;
                rewarded = true;
            } else {
                // Just reload if rewarded is called without onVideoStart.
                scheduleLoad(1500);
            }
        }

        @Override
        public void onAdMute(Ad ad) {
            AdLog.debug(TAG, sid + "-> onAdMute: ad is " + ad);
        }

        @Override
        public void onAdUnmute(Ad ad) {
            AdLog.debug(TAG, sid + "-> onAdUnmute: ad is " + ad);
        }

        @Override
        public void onRewardedVideoDisplayed(Ad ad) {
            AdLog.debug(TAG, sid + "-> onAdImpression ad is " + ad);
            if (ad != null) {
                // The displayed ad, not a newer one loading meanwhile, is destroyed on dismissal.
                playingAd = (RewardedVideoAd) ad;
            }

            // Starting a new display resets all per-playback flags, so state left over from an
            // earlier video cannot leak into this one's result or progress reports.
            clicked = false;
            rewarded = false;
            reported25 = false;
            reported50 = false;
            reported75 = false;
        }

        @Override
        public void onRewardedVideoDismissed(Ad ad) {
            AdLog.debug(TAG, sid + "-> onRewardedVideoDismissed: ad is " + ad
                    + "playAd!=null:" + (playingAd != null));
            // Only the ad whose display began is destroyed; loadedAd is not touched here.
            if (playingAd != null) {
                playingAd.destroy();
                playingAd = null;
            }

            // 2: play complete, 3: closed early
            AdReporter.reportIntowow(context, sid, rewarded ? 2 : 3);
            // 2: closed
            notifyListeners(2, new AdResult(rewarded, clicked));

            // The flags are cleared only after the AdResult has been built, so the result carries
            // this playback's values.
            clicked = false;
            rewarded = false;

            // Load for next time.
            scheduleLoad(500);
        }

        @Override
        public void onVideoStart(Ad ad) {
            AdLog.debug(TAG, sid + "-> onVideoStart: ad is " + ad);
            // 1: shown
            notifyListeners(1, null);
            // Set after the shown event, so the reward that follows this start is accepted in
            // onRewarded.
            awaitingReward = true;
            AdReporter.reportIntowow(context, sid, 1);
        }

        @Override
        public void onVideoProgress(Ad ad, int total, int current) {
            AdLog.debug(TAG, sid + "-> onVideoProgress: ad is " + ad + ", total:" + total
                    + ", current:" + current);
            // 100/101/102: 25%/50%/75% of the video played
            if (!reported25 && current * 100 / total >= 25) {
                AdReporter.reportIntowow(context, sid, 100);
                reported25 = true;
            }

            if (!reported50 && current * 100 / total >= 50) {
                AdReporter.reportIntowow(context, sid, 101);
                reported50 = true;
            }

            if (!reported75 && current * 100 / total >= 75) {
                AdReporter.reportIntowow(context, sid, 102);
                reported75 = true;
            }
        }

        @Override
        public void onVideoEnd(Ad ad) {
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Clears any other pending load messages, so several scheduleLoad calls before
                // this point produce a single request.
                handler.removeMessages(10);
                if (!SystemUtils.isNetworkAvailable(context)) {
                    // Without a network, no request is made and the base class decides on a retry
                    // through stopLoading.
                    stopLoading();
                } else {
                    String pid = AdConfig.getIntowowId(sid);
                    // When the slot has no Intowow id, the method only logs. No listener is
                    // notified and nothing is rescheduled.
                    if (TextUtils.isEmpty(pid)) {
                        AdLog.debug(TAG,  sid + "-> no Intowow Pid");
                    } else {
                        RewardedVideoAd ad = new RewardedVideoAd(context, pid);
                        AdLog.debug(TAG, sid + "-> start to refresh:" + ad);
                        ad.setAdListener(adListener);
                        RequestInfo info = new RequestInfo();
                        info.setPlacement(pid);
                        ad.loadAd(30000, info);
                        // Each request replaces the stored ad with the new one.
                        loadedAd = ad;
                        requestStartTime = SystemClock.elapsedRealtime();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, per the
        // Handler.Callback contract.
        return false;
    }

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new
            Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    I2WAPI.onActivityResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    I2WAPI.onActivityPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
}
