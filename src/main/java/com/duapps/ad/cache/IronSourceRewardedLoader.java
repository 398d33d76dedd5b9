/*
 * Turns IronSource rewarded-video callbacks, which IronSourceManager forwards through the
 * package-visible adListener, into listener events: 3 with a new IronSourceRewardAdapter when
 * video becomes available, 1 on open, 4 on show failure and 2 with an AdResult on close. No load
 * request is made here. Message 10 only clears pending copies of itself, so "loaded" depends
 * entirely on the SDK's availability callback. Click, reward, reward bundle and play-start state
 * cover one playback and are reset after the close event is sent.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.video.AdResult;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/*
 * IronSource rewarded video loader; SDK callbacks are routed here by IronSourceManager.
 */
public class IronSourceRewardedLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {
    /**
     * Elapsed-realtime timestamp set when a video opens; -1 means no playback is being timed.
     */
    private long playStartTime = -1;
    private boolean clicked = false;
    private boolean rewarded = false;
    private boolean started = false;
    /**
     * Reward name and amount from the SDK's reward event, passed on in the AdResult at close and
     * then cleared.
     */
    private Bundle rewardBundle = null;
    private String placement;
    private static final String TAG = IronSourceRewardedLoader.class.getSimpleName();
    private Handler handler;

    public IronSourceRewardedLoader(Context context, int slotId) {
        super(context, slotId, "ironsource");
        // sid is read here, so the base constructor must have set it by this point.
        this.placement = AdConfig.getIronsourceId(sid);
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    // Message 10 is the auto-load message.
    @Override
    public void scheduleLoad(long delayMillis) {
        handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public void init(Context context, ChannelConfig config) {
        if (!initialized) {
            // Registration makes this loader the target for SDK events on its placement and, on
            // the first registration, installs the lifecycle callbacks that initialize the SDK.
            IronSourceManager.register(IronSourceRewardedLoader.this, this.placement);
            handler = new Handler(Looper.getMainLooper(), this);
            // Posts message 10 at once; handleMessage only removes pending copies of it.
            scheduleLoad(0);
            initialized = true;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Only clears queued messages; no request starts, since availability events from
                // the SDK drive the loaded notification.
                handler.removeMessages(10);
                break;
        }
        return false;
    }

    RewardedVideoListener adListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            AdLog.debug(TAG, "onRewardedVideoAvailabilityChanged -> " + placement + ": " + available);
            // Availability false is only logged. Each true value builds a new adapter and notifies
            // the listeners again.
            if (available) {
                AdReporter.reportIse(context, sid, 200);
                // 3: loaded
                notifyListeners(3, new IronSourceRewardAdapter(placement));
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AdLog.debug(TAG, "onRewardedVideoAdOpened -> placementName： " + placement);

            // The timer starts at open, although the log text names the started event.
            playStartTime = SystemClock.elapsedRealtime();
            AdLog.debug(TAG, "onRewardedVideoAdStarted -> playTimeMillis:" + playStartTime + ", " + placement);
            isPlaying = true;
            AdReporter.reportIronsource(context, sid, 1);
            // 1: shown
            notifyListeners(1, null);
            started = true;
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            int sdkCode = ironSourceError.getErrorCode();
            AdLog.debug(TAG, sid + "-> onRewardedVideoAdShowFailed:" + sdkCode + ", msg: " + ironSourceError.getErrorMessage());
            // 4: error
            notifyListeners(4, new com.duapps.ad.AdError(ironSourceError.getErrorCode(),
                    ironSourceError.getErrorMessage()));
            AdReporter.reportIse(context, sid, sdkCode);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.debug(TAG, "onRewardedVideoAdClosed -> placementName： " + placement);
            // Example: opened at 10000 ms and closed at 42000 ms gives 32000 ms; a close without a
            // timed open reports -1.
            long playTimeMillis = playStartTime > 0 ? SystemClock.elapsedRealtime() - playStartTime : -1;
            playStartTime = -1;
            isPlaying = false;
            // 2: play complete, 3: closed early
            AdReporter.reportAdEvent(context, "ironsource", sid, rewarded ? 2 : 3, playTimeMillis);
            // 2: closed
            notifyListeners(2, new AdResult(rewarded, clicked, rewardBundle));
            // Reset after the AdResult is built, so the result reflects this playback and the next
            // one starts clean.
            rewarded = false;
            clicked = false;
            started = false;
            rewardBundle = null;
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
            AdLog.debug(TAG, "onRewardedVideoAdEnded , " + placement);
            // The end of the video alone counts as a reward, so an AdResult can carry rewarded
            // true with a null bundle when no reward event arrived.
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            AdLog.debug(TAG, "onRewardedVideoAdRewarded -> " + IronSourceRewardedLoader.this.placement);
            // This local bundle shadows the field until it is assigned below; the reward is stored
            // under the keys "item" and "amount".
            Bundle rewardBundle = new Bundle();
            rewardBundle.putString("item", placement.getRewardName());
            rewardBundle.putInt("amount", placement.getRewardAmount());
            IronSourceRewardedLoader.this.rewardBundle = rewardBundle;
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            AdLog.debug(TAG, sid + "-> onRewardedVideoAdClicked placement " + placement);
            clicked = true;
            AdReporter.reportClick(context, "ironsource", sid);
            // Exceptions thrown by the app's click callback are caught and printed so they do not
            // propagate into the SDK's callback.
            if (AdConfig.callback != null) {
                try {
                    AdConfig.callback.onClick(sid, "ironsource");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
