/*
 * Loads Facebook rewarded video ads for one slot on a private HandlerThread and turns the SDK's
 * listener callbacks into this loader's listener events and reports. init must run before
 * scheduleLoad or onRetry, because it creates the handler they post to. Message 10 builds a new
 * RewardedVideoAd from the slot's placement id and starts loading it. adListener then reports the
 * load, tracks impression, click and reward state for the ad being shown, and schedules the next
 * load after each impression so a fresh ad is prepared.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * <p/>
 * 功能：加载Facebook激励视频广告
 */
public class FacebookVideoLoader extends AbstractAdLoader<AdLoadListener> implements Handler.Callback {

    private static final String TAG = FacebookVideoLoader.class.getSimpleName();

    private Handler handler;

    /**
     * The ad currently being shown, captured at impression time and destroyed on close. Loaded ads
     * are handed to listeners but not kept here.
     */
    private RewardedVideoAd rewardedVideoAd;

    private long loadStartTime;

    /**
     * 广告是否被点击
     */
    private boolean adClicked = false;

    /**
     * 广告奖励是否发放
     */
    private boolean rewardCompleted = false;
    /**
     * Set at impression and cleared by the first completion, so only one reward is recorded per
     * shown ad.
     */
    private boolean awaitingReward = false;

    public FacebookVideoLoader(Context context, int slotId) {
        super(context, slotId, "facebook");
    }

    @Override
    public final void init(Context context, ChannelConfig config) {
        // Creates the handler once; a second init keeps the existing thread.
        if (!initialized) {
            HandlerThread thread = new HandlerThread("fbVideo:" + sid);
            thread.start();

            handler = new Handler(thread.getLooper(), this);
            initialized = true;
        }
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onRetry() {
        // A retry waits 3 s before loading.
        scheduleLoad(3000);
    }

    @Override
    public final int getAdType() {
        return 1;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                handler.removeMessages(10);

                Context ctx = context;
                // Without a network the load is dropped through stopLoading rather than retried
                // here.
                if (!SystemUtils.isNetworkAvailable(ctx)) {
                    stopLoading();
                    return false;
                }

                String plctId = AdConfig.getFbid(sid);
                // With an empty placement id no load starts and no listener event is sent.
                if (!TextUtils.isEmpty(plctId)) {
                    RewardedVideoAd ad = new RewardedVideoAd(ctx, plctId);
                    ad.setAdListener(adListener);
                    ad.loadAd();
                    loadStartTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public final void scheduleLoad(long delay) {
        handler.sendEmptyMessageDelayed(10, delay);
    }


    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onAdClicked(Ad ad) {
            // Only a click on the ad being shown sets the flag used in the close result; the click
            // is reported either way.
            if (ad == rewardedVideoAd) {
                adClicked = true;
            }

            AdReporter.reportClick(context, "facebook", sid);

            if (AdConfig.callback != null) {
                try {
                    AdConfig.callback.onClick(sid, "facebook");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A successful load resets the inherited retry counter and reports code 200 with the
            // load time in ms.
            retryCount = 0;
            if (ad instanceof RewardedVideoAd) {
                final RewardedVideoAd rva = (RewardedVideoAd) ad;
                final long loadCost = SystemClock.elapsedRealtime() - loadStartTime;
                notifyListeners(3, new FacebookAdWrapper(rva));
                AdReporter.reportFbVideoEvent(sid, 200, loadCost);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            new StringBuilder("onError:").append(error.getErrorCode()).append(" -- ").append(error.getErrorMessage());
            notifyListeners(4, new com.duapps.ad.AdError(error.getErrorCode(), "Facebook msg: " + error.getErrorMessage()));
            stopLoading();

            // The SDK error code is reported with -1 in place of a load time.
            AdReporter.reportFbVideoEvent(sid, error.getErrorCode(), -1);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyListeners(1, null);
            if (ad instanceof RewardedVideoAd) {
                rewardedVideoAd = (RewardedVideoAd) ad;
                adClicked = false;
                rewardCompleted = false;
                awaitingReward = true;
            }

            // The next ad starts loading 8 s after an impression, while the current one is still
            // on screen.
            scheduleLoad(8000L);

            AdReporter.reportFacebook(context, sid, 1);
        }

        @Override
        public void onRewardedVideoClosed() {
            new StringBuilder("onRewardedVideoClosed--->  playAd!=null:").append(rewardedVideoAd != null);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }

            // The result pairs reward and click state. Report 2 marks a rewarded close and 3 an
            // unrewarded one, and the flags reset afterwards for the next ad.
            notifyListeners(2, new AdResult(rewardCompleted, adClicked));

            AdReporter.reportFacebook(context, sid, rewardCompleted ? 2 : 3);

            adClicked = false;
            rewardCompleted = false;
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (awaitingReward) {
                rewardCompleted = true;
                awaitingReward = false;
            } else {
                scheduleLoad(500);
            }
        }
    };

}
