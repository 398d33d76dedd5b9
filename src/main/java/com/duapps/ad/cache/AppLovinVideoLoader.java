/*
 * Preloads AppLovin incentivized videos for one slot, one at a time, and passes each loaded one to
 * listeners wrapped in an AppLovinVideoAd. Message 10 on a main-looper handler starts a preload
 * for the slot's zone, and the load listener either hands off or drops the in-flight interstitial.
 * The playback, display, click and reward listeners travel with the ad and update the flags
 * clicked, rewardEarned and showing, plus the reward parameters. When the ad is hidden those
 * values go out in an AdResult, are reset, and the next preload is scheduled.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

import java.util.Map;

public class AppLovinVideoLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {

    /**
     * Built in init, so load scheduling must follow init.
     */
    private Handler handler;
    private AppLovinIncentivizedInterstitial interstitial;
    private static final String TAG = AppLovinVideoLoader.class.getSimpleName();
    private long loadStartTime;
    private boolean clicked = false;
    private boolean rewardEarned = false;
    private boolean showing = false;
    /**
     * Filled by the reward callback, handed out once with the close result, then cleared.
     */
    private Bundle rewardParams;

    public AppLovinVideoLoader(Context context, int slotId) {
        super(context, slotId, "applovinvideo");
    }

    @Override
    public final int getAdType() {
        return 1;
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void init(Context context, ChannelConfig cfg) {
        if (!initialized) {
            AppLovinSdk.initializeSdk(context);
            handler = new Handler(Looper.getMainLooper(), this);
            initialized = true;
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRetry() {
        // Waits 3000 ms before the retried preload, longer than the 500 ms used after a close.
        scheduleLoad(3000L);
    }

    @Override
    public final void scheduleLoad(long delay) {
        handler.sendEmptyMessageDelayed(10, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Removes queued duplicates so overlapping scheduleLoad calls produce one preload;
                // a preload still in flight keeps its interstitial and is the one preload.
                handler.removeMessages(10);
                if (this.interstitial != null) {
                    break;
                }
                // Without a network, stopLoading ends this attempt before any interstitial is
                // created.
                if (!SystemUtils.isNetworkAvailable(context)) {
                    stopLoading();
                    return false;
                }
                String zoneID = AdConfig.getApplovinZoneId(sid);
                AppLovinIncentivizedInterstitial interstitial;
                // Without a configured zone the SDK's default interstitial is created; otherwise
                // the zone's interstitial is created on the shared SDK instance.
                if (TextUtils.isEmpty(zoneID)) {
                    interstitial = AppLovinIncentivizedInterstitial.create(context);
                } else {
                    interstitial = AppLovinIncentivizedInterstitial.create(zoneID, AppLovinSdk.getInstance(context));
                }
                // The field keeps the in-flight interstitial until adReceived hands it to an
                // AppLovinVideoAd; it is set before preload, which may answer at once.
                this.interstitial = interstitial;
                interstitial.preload(loadListener);
                // Load time runs from here to adReceived; a failure reports -1 instead.
                loadStartTime = SystemClock.elapsedRealtime();
                break;
        }
        return false;
    }

    private final AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            // A null or empty response leaves any earlier parameters as they are, and entries with
            // null keys are skipped.
            if (response != null && !response.isEmpty()) {
                rewardParams = new Bundle();
                for (Map.Entry<String, String> entry : response.entrySet()) {
                    if (entry.getKey() != null) {
                        rewardParams.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
        }
    };

    private final AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // A full watch counts only after videoPlaybackBegan has marked the show.
            if (showing && fullyWatched) {
                rewardEarned = true;
            }
            // This 1500 ms load and the 500 ms one from adHidden are both message 10, so whichever
            // runs first removes the other. For example, if playback ends at 0 ms and the ad is
            // hidden at 200 ms, loads are queued for 1500 and 700 ms, and only the one at 700 ms
            // runs.
            scheduleLoad(1500);
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            // Code 1 goes out before showing is set, and the report is sent with 1.
            notifyListeners(1, null);
            showing = true;
            AdReporter.reportApplovin(context, sid, 1);
        }
    };

    private final AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            // Clears flags left over from an earlier show before this one starts.
            clicked = false;
            rewardEarned = false;
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // Reported as 2 when the full video was watched and 3 otherwise; the result then
            // carries the reward flag, the click flag and any parameters from userRewardVerified.
            AdReporter.reportApplovin(context, sid, rewardEarned ? 2 : 3);
            notifyListeners(2, new AdResult(rewardEarned, clicked, rewardParams));
            clicked = false;
            rewardEarned = false;
            showing = false;
            rewardParams = null;
            scheduleLoad(500L);
        }
    };

    private final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            clicked = true;
            AdReporter.reportClick(context, "applovin", sid);
            if (AdConfig.callback != null) {
                try {
                    AdConfig.callback.onClick(sid, "applovinvideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd ad) {
            // Resets the retry counter kept by the base loader; the field is read for the new ad
            // and then cleared, so the next message 10 creates a new interstitial.
            retryCount = 0;
            long loadSpend = SystemClock.elapsedRealtime() - loadStartTime;
            notifyListeners(3, new AppLovinVideoAd(interstitial, rewardListener, playbackListener,
                    displayListener, clickListener));
            AdReporter.reportAplveEvent(sid, 200, loadSpend);
            interstitial = null;
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            notifyListeners(4, new AdError(errorCode, "AppLovin errorCode: " + errorCode));
            // Clearing the field lets a later message 10 start a new preload instead of skipping
            // it.
            interstitial = null;
            stopLoading();
            AdReporter.reportAplveEvent(sid, errorCode, -1L);
        }
    };
}
