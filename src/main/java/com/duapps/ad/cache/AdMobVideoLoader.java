/*
 * Loads AdMob rewarded videos for one slot and turns the SDK's callbacks into listener
 * notifications and reports. A load starts when message 10 is posted to a main-looper handler. The
 * handler reads the slot's AdMob id, registers the shared callback once and asks AdmobVideoHelper
 * to load. During playback the callback sets the flags clicked, rewarded and showing, and on close
 * it sends an AdResult built from them and schedules the next load. init must therefore run before
 * any scheduleLoad.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdMobVideoLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {

    /**
     * Created only in init, so scheduleLoad and onRetry need init to have run first.
     */
    private Handler handler;
    private static final String TAG = AdMobVideoLoader.class.getSimpleName();
    /**
     * Holds at most one entry, because an id is added only while the list is empty.
     */
    private List<String> pids = new ArrayList<>();
    private long loadStartTime;
    private int pidIndex;
    private boolean clicked = false;
    private boolean rewarded = false;
    private boolean showing = false;
    private boolean listenerRegistered = false;

    public AdMobVideoLoader(Context context, int slotId) {
        super(context, slotId, "admobv");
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
            handler = new Handler(Looper.getMainLooper(), this);
            AdmobVideoHelper.init(context);
            initialized = true;
        }
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRetry() {
        scheduleLoad(500L);
    }

    @Override
    public final void scheduleLoad(long delay) {
        handler.sendEmptyMessageDelayed(10, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Drops other pending load messages, so several scheduleLoad calls made close
                // together lead to one load.
                handler.removeMessages(10);
                if (!SystemUtils.isNetworkAvailable(context)) {
                    stopLoading();
                    return false;
                }
                // An empty id ends the handling without calling stopLoading or starting a load.
                if (pids.isEmpty()) {
                    String admobPid = AdConfig.getAmid(sid);
                    if (!TextUtils.isEmpty(admobPid)) {
                        pids.add(admobPid);
                    } else {
                        return false;
                    }
                }
                // The flag keeps the same callback from being registered again on every load.
                if (!listenerRegistered) {
                    AdmobVideoHelper.registerListener(sid, listener);
                    listenerRegistered = true;
                }
                // pidIndex grows on each load and the modulo picks the id; with one id, pidIndex
                // 0, 1 and 2 all give index 0.
                AdmobVideoHelper.loadAd(pids.get(pidIndex++ % pids.size()), sid);
                // Load time is measured from here to onRewardedVideoAdLoaded.
                loadStartTime = SystemClock.elapsedRealtime();
                break;
        }
        return false;
    }

    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Counts the reward only during a show, and clears showing so later callbacks for the
            // same show see it as ended.
            if (showing) {
                rewarded = true;
                showing = false;
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            clicked = true;
            AdReporter.reportClick(context, "admobv", sid);
            if (AdConfig.callback != null) {
                try {
                    AdConfig.callback.onClick(sid, "admobv");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.debug(TAG, sid + "-> onRewardedVideoAdClosed");
            // Code 2 carries whether the reward came and whether the user left the app; the report
            // uses 2 for rewarded and 3 otherwise.
            notifyListeners(2, new AdResult(rewarded, clicked));
            AdReporter.reportAdmobVideo(context, sid, rewarded ? 2 : 3);
            // The flags are reset before the next show, then the next video is loaded after 500
            // ms.
            clicked = false;
            rewarded = false;
            showing = false;
            scheduleLoad(500);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Code 4 carries the SDK error code; the report passes -1 as the load time because
            // none was measured.
            notifyListeners(4, new AdError(i, "AdMob errorCode: " + i));
            stopLoading();
            AdReporter.reportAmveEvent(sid, i, -1L);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AdLog.debug(TAG, sid + "-> onRewardedVideoAdOpened");
            // Opened and started can both arrive for one show; the showing guard lets only the
            // first one send code 1 and the report.
            if (!showing) {
                showing = true;
                clicked = false;
                rewarded = false;
                notifyListeners(1, null);
                AdReporter.reportAdmobVideo(context, sid, 1);
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            AdLog.debug(TAG, sid + "-> onRewardedVideoStarted");
            if (!showing) {
                showing = true;
                clicked = false;
                rewarded = false;
                notifyListeners(1, null);
                AdReporter.reportAdmobVideo(context, sid, 1);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            // If onRewarded already ended the show, showing is false here and a load is scheduled
            // instead.
            if (showing) {
                rewarded = true;
                showing = false;
            } else {
                scheduleLoad(500);
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            AdLog.debug(TAG, sid + "-> onRewardedVideoAdLoaded:");
            // Clears the retry counter kept by the base loader after a success, then hands a new
            // AdMobVideoAd to listeners with code 3.
            retryCount = 0;
            long loadSpend = SystemClock.elapsedRealtime() - loadStartTime;
            notifyListeners(3, new AdMobVideoAd());
            AdReporter.reportAmveEvent(sid, 200, loadSpend);
        }

    };
}
