/*
 * Connects one ad slot to the Vungle SDK. init registers the loader with VungleAdsManager, and the
 * callback it passes starts the first load once the SDK has initialized. Loads are queued as
 * message 1314 on a main-thread handler, which calls VunglePub.loadAd. VungleAdsManager routes SDK
 * events to vungleListener, which reports them and turns them into notifyListeners codes: 3 with a
 * LoadedAd when an ad becomes available, 1 on start, 4 when an ad can't play and 2 with an
 * AdResult at the end. Resume and pause are passed on to the VunglePub singleton.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {
    private static final String TAG = VungleAdLoader.class.getSimpleName();

    private String placementId;
    /**
     * Start of the current playback in elapsedRealtime, or -1 when none is in progress.
     */
    private long playStartTime = -1;

    VungleAdEventListener vungleListener = new VungleAdEventListener() {

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            long loadTimeMillis;
            // For example, a start at 1000 and an end at 31000 give 30000. -1 marks an end with no
            // start seen.
            if (playStartTime > 0) {
                loadTimeMillis = SystemClock.elapsedRealtime() - playStartTime;
            } else {
                loadTimeMillis = -1;
            }
            playStartTime = -1;
            isPlaying = false;
            AdReporter.reportAdEvent(context, "vungle", sid, wasSuccessfulView ? 2 : 3, loadTimeMillis);

            // A call-to-action click is reported and passed to AdConfig.callback. An exception
            // from that callback is caught, so listeners below are still notified.
            if (wasCallToActionClicked) {
                AdReporter.reportTctcEvent(context, "vungle", sid);
                if (AdConfig.callback != null) {
                    try {
                        AdConfig.callback.onClick(sid, "vungle");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            notifyListeners(2, new AdResult(wasSuccessfulView, wasCallToActionClicked));
        }

        @Override
        public void onAdStart(String placementId) {
            playStartTime = SystemClock.elapsedRealtime();

            isPlaying = true;

            AdReporter.reportVungle(context, sid, 1);

            notifyListeners(1, null);
        }

        @Override
        public void onUnableToPlayAd(String placementId, String reason) {
            // Vungle gives only a reason string here, so the fixed code 1100 is used.
            notifyListeners(4, new AdError(1100, reason));
        }

        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            if (isAdAvailable) {
                // An available ad resets the retry counter, and an unavailable update goes to
                // onRetry instead.
                retryCount = 0;

                AdReporter.reportEvent(context, sid, 200, "vge");
                // Uses the loader's own placementId field, not the parameter of the same name that
                // hides it here.
                notifyListeners(3, new LoadedAd(VungleAdLoader.this.placementId));
            } else {
                onRetry();
            }

        }
    };

    /**
     * Created with this loader as its callback, so messages sent through it reach handleMessage.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), this);

    public VungleAdLoader(Context context, int slotId) {
        super(context, slotId, "vungle");
        placementId = AdConfig.getVgid(slotId);
    }

    @Override
    public void onResume() {
        VunglePub.getInstance().onResume();
    }

    @Override
    public void onPause() {
        VunglePub.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void init(Context context, ChannelConfig config) {
        if (!initialized) {
            // The callback schedules an immediate load once init succeeds. initialized keeps it from
            // being queued twice.
            VungleAdsManager.register(context, this, placementId, new InitCallback() {
                @Override
                public void onReady() {
                    VungleAdLoader.this.scheduleLoad(0);
                }
            });
            initialized = true;
        }
    }

    @Override
    public void scheduleLoad(long msec) {
        // Each call queues one more delayed 1314 message, and handleMessage clears the rest when
        // the first one fires.
        mainHandler.sendEmptyMessageDelayed(1314, msec);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1314:
                // Removing the queued 1314 messages merges overlapping requests into one load. For
                // example, calls with 0 and 5000 ms produce a single loadAd at 0.
                mainHandler.removeMessages(1314);
                VunglePub.getInstance().loadAd(placementId);
                break;
        }

        return false;
    }

    public interface InitCallback {
        void onReady();
    }
}
