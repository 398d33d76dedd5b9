/*
 * Keeps a cache of loaded Admob interstitial ads for one slot, filled up to cacheSize. refresh
 * works out the shortfall under the lock, stores it in pendingCount and posts message 1001 to a
 * main-looper handler. That handler starts one load per missing ad, rotating through the slot's
 * unit ids. Each load also posts a timeout message 3. Every outcome (loaded, failed, offline or
 * timed out) goes through loadCallback, which queues loaded wrappers and counts finished loads
 * until the round closes. pollNativeAd takes from the queue, skips expired entries and may start
 * the next refresh.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.cache.NetworkEventHub;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *Admob插屏广告渠道
 */
public class AdmobInterstitialChannel extends AdStrategy {
    /**
     * AdmobWrapperQueue adds at the front and polls from the front, so the most recently loaded ad
     * is handed out first.
     */
    private AdmobWrapperQueue adQueue = null;
    private static final String TAG = AdmobInterstitialChannel.class.getSimpleName();
    /**
     * Never reset, so rotation continues across rounds; the handler uses it modulo the number of
     * ids.
     */
    private int nextIndex = 0;
    private int pendingCount = 0;//pendingCount是一个锁，只有pendingCount＝0这个条件成立，说明上一轮填充结束了，才允许发起新的一轮填充
    /**
     * Counts both successes and failures, including timeouts, in the current round; it is compared
     * with pendingCount under the lock.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);
    private final Lock lock = new ReentrantLock();
    /**
     * Target number of valid cached ads; zero turns refresh into a no-op.
     */
    private int cacheSize;
    /**
     * One field shared by all loads of a round, so each fill report measures from the most recent
     * loadAd call.
     */
    private long requestStartTime;
    /**
     * Single funnel for every load outcome, so one place decides when a round is over.
     */
    private AdLoadCallback<AdmobInterstitialWrapper> loadCallback = new AdLoadCallback<AdmobInterstitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int statusCode, AdmobInterstitialWrapper adBean) {
            // A null wrapper is only logged and is not counted toward finishedCount.
            if (adBean == null) {
                LogHelper.d(TAG, "onSuccess status: " + statusCode + ", AdmobInterstitialWrapper is null!");
            } else {
                LogHelper.d(TAG, "onSuccess status: " + statusCode + ", AdmobInterstitialWrapper: " + adBean);
                adQueue.add(adBean);
                // The failure flag reflects the latest outcome, so one success clears an earlier
                // failure.
                loadFailed = false;
                // The channel's one lock keeps the callbacks and refresh apart.
                try {
                    lock.lock();
                    // The round ends when finished results reach the requested count, which clears
                    // isRefreshing for the next refresh; a load answering after its timeout finds
                    // the round closed and leaves it so.
                    if (finishedCount.incrementAndGet() >= pendingCount) {
                        isRefreshing = false;
                        pendingCount = 0;
                        finishedCount.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onFail(int statusCode, String msg) {
            LogHelper.i(TAG, "onFail status:" + statusCode + ", msg: " + msg);
            // A failure queues nothing but still counts as a finished load.
            loadFailed = true;
            try {
                lock.lock();
                // Same closing rule as onSuccess; for example, with pendingCount 2, a failure
                // makes the count 1 and the round stays open, then a success makes it 2 and the
                // round resets.
                if (finishedCount.incrementAndGet() >= pendingCount) {
                    isRefreshing = false;
                    pendingCount = 0;
                    finishedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };




    public AdmobInterstitialChannel(Context context, int sid, long timeOut ) {
        // Without an explicit size the channel caches a single ad.
        this(context, sid, timeOut, 1);
    }

    public AdmobInterstitialChannel(Context context, int sid, long timeOut, int cacheSize) {
        super(context, sid, timeOut);
        this.cacheSize = cacheSize;
        adQueue = new AdmobWrapperQueue();
    }

    /**
     * 拉取一条Admob插屏广告
     * @param id 广告位ID
     */
    private void loadAd(String id) {
        // onStart only logs, so calling it here has no effect on the round counters.
        loadCallback.onStart();
        // When offline, the failure is counted at once and no timeout message is posted for this
        // load.
        if(!NetworkUtils.isNetworkAvailable(context)){
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
        }else{
            LogHelper.d(TAG, "amisId:" + id);
            // The field is replaced on each load; each listener wraps its own loadingAd.
            final com.google.android.gms.ads.InterstitialAd loadingAd = interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new AdListener() {

                // Each listener has its own wrapper, set only in onAdLoaded, so close, click and
                // impression events before a load succeeds are ignored.
                private AdmobInterstitialWrapper wrapper = null;

                @Override
                public void onAdClosed() {
                    LogHelper.d(TAG, "onAdClosed");
                    if(wrapper != null)
                        wrapper.onClose();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogHelper.d(TAG, "拉取AdmobInterstitial广告数据失败!, mSID = " + sid + ",errorCode:" + errorCode);
                    LogHelper.userLog("AdmobInterstitial onAdFailedToLoad: " + errorCode);
                    // Reports the Admob error code together with the milliseconds since
                    // requestStartTime.
                    StatsReporter.reportAdmobInterstitialFill(context, sid, errorCode, SystemClock.elapsedRealtime() - requestStartTime);
                    loadCallback.onFail(errorCode, String.valueOf(errorCode));
                    // Removal matches both what and obj, so only the timeout of this load is
                    // cancelled while other loads in the round keep theirs.
                    timeoutHandler.removeMessages(3, loadingAd);
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdError("admobis", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                    }
                }


                @Override
                public void onAdLeftApplication() {
                    LogHelper.d(TAG, "onAdLeftApplication--click");
                    LogHelper.userLog("AdmobInterstitial onAdLeftApplication");
                    //上报一次点击
                    NetworkEventHub.instance.notifyObservers(65281, "com.du.clc_suc", null);
                    //记录一次点击
                    if(wrapper != null)
                        wrapper.onClick();

                }

                @Override
                public void onAdLoaded() {
                    // This checks the shared field, which later loads replace, not loadingAd.
                    if (interstitialAd == null) {
                        LogHelper.d(TAG, "拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + sid);
                        StatsReporter.reportAdmobInterstitialFill(context, sid, 2001, SystemClock.elapsedRealtime() - requestStartTime);
                        loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                    }else{
                        LogHelper.userLog("AdmobInterstitial onAdLoaded");
                        // The wrapper holds loadingAd, so a later load replacing the field does
                        // not change which ad this wrapper shows.
                        wrapper = new AdmobInterstitialWrapper(context, sid, loadingAd);
                        // adListener is the strategy's listener, passed on so the wrapper can
                        // forward its events.
                        wrapper.setMobulaAdListener(adListener);
                        loadCallback.onSuccess(200, wrapper);
                        LogHelper.d(TAG, "拉取AdmobInterstitial广告数据成功!, mSID = " + sid);
                        StatsReporter.reportAdmobInterstitialFill(context, sid, 200, SystemClock.elapsedRealtime() - requestStartTime);
                        // A success cancels this load's timeout message, as a failure does.
                        timeoutHandler.removeMessages(3, loadingAd);
                        LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                        if (channelCallback != null) {
                            channelCallback.loadAdSuccess("admobis", channelInfo);
                            LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    LogHelper.userLog("AdmobInterstitial onAdOpened");
                    LogHelper.d(TAG, "onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdOpened()");
                    //展示一次
                    if(wrapper != null)
                        wrapper.onImpression();
                }
            });
            // 超时消息
            Message message = timeoutHandler.obtainMessage();
            message.what = 3;
            // Tagging the message with loadingAd lets the listener cancel exactly this load's
            // timeout.
            message.obj = loadingAd;
            // Message 3 fires after the channel timeout unless this load's answer removes it first.
            timeoutHandler.sendMessageDelayed(message, timeout);
            AdRequest.Builder builder = new AdRequest.Builder();
            // A test device is added only when a non-empty test device id is configured.
            if (!TextUtils.isEmpty(DuAdNetwork.getAdmobTestDeviceId())) {
                builder.addTestDevice(DuAdNetwork.getAdmobTestDeviceId());
            }

            LogHelper.userLog("AdmobInterstitial loadAd start");

            interstitialAd.loadAd(builder.build());
            requestStartTime = SystemClock.elapsedRealtime();
            loadCallback.onStart();
        }
    }

    com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    public void refresh() {
        // A zero cache size means nothing is ever requested.
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }

        // isRefreshing is read without the lock as a quick filter; the counters checked inside the
        // lock decide whether a round is really closed.
        if (!isRefreshing && NetworkUtils.isNetworkAvailable(context)) {
            try {
                lock.lock();
                // Both counters at zero means no round is in progress, so two refresh calls cannot
                // open overlapping rounds.
                if(pendingCount==0&&finishedCount.intValue()==0){
                    // countValid also drops expired ads, so the shortfall counts only usable ones;
                    // for example, cacheSize 3 with 1 valid gives diff 2, so pendingCount is 2 and
                    // two loads start.
                    int diff = cacheSize - adQueue.countValid();
                    if(diff > 0) {
                        pendingCount = diff;
                        // 发送填充消息
                        Message message = timeoutHandler.obtainMessage();
                        message.what = 1001;
                        // The loads themselves start later on the main thread, when the handler
                        // runs message 1001.
                        timeoutHandler.sendMessage(message);
                    }
                }
            } finally {
                lock.unlock();
            }
        } else {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        }
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Polls until it finds a valid wrapper or the queue is empty, dropping expired ones on the
     * way, and returns null when nothing usable remains.
     */
    public NativeAd pollNativeAd() {
        AdmobInterstitialWrapper wrapper;
        do {
            wrapper = adQueue.poll();
        } while (wrapper != null && !wrapper.isValid());
        LogHelper.d(TAG, "上报获取admob插屏广告数据结果 SID = " + sid);
        StatsReporter.reportAdmobInterstitialFetch(context, wrapper == null ? "FAIL" : "OK", sid);
        // Refreshing after a fetch refills the slot that was just taken, when the config asks for
        // it.
        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            refresh();
        }
        return wrapper;
    }

    @Override
    public int getValidCount() {
        return adQueue.countValid();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void clear() {
        adQueue.clear();
    }

    /**
     * On the main looper, the fill and timeout messages run one at a time on the main thread, the
     * same thread that starts the Admob loads.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001: // 填充
                    // Set before any load starts, so refresh calls made during the round skip at
                    // the unlocked check.
                    isRefreshing = true;
                    refreshTriggered = true;
                    for (int i=0; i < pendingCount; i++) {
                        // The id list is fetched again on each iteration, so a list that becomes
                        // empty mid-round ends the round at that point.
                        List<String> ids = AdDataSource.getInstance(context).getAdmobInterstitialIds(sid);
                        if (ids != null && ids.size() != 0) {
                            LogHelper.d(TAG, "开始拉取AdmobInterstitial广告数据 SID = " + sid);
                            // Rotation example: with 3 ids and nextIndex 4, id index 1 is used and
                            // nextIndex becomes 5.
                            String id = ids.get(nextIndex++ % ids.size());
                            LogHelper.d(TAG, "AdmobInterstitial  DataSource  AdmobInterstitialId = " + id);
                            loadAd(id);
                        } else {
                            // With no ids the round is reset and reported as an error; the break
                            // leaves only the loop, and the switch's own break follows.
                            pendingCount = 0;
                            isRefreshing = false;
                            loadFailed = true;
                            finishedCount.set(0);
                            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobis", channelInfo);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                    }
                    break;
                case 3: // 超时
                    // A load that never answers counts as failed, so its round still ends.
                    loadCallback.onFail(AdError.TIME_OUT_ERROR.getErrorCode(), AdError.TIME_OUT_ERROR.getErrorMessage());
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        // The channel callback is told of the timeout separately from the failure
                        // counted above.
                        channelCallback.loadAdTimeout("admobis", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;

            }

        }
    };

    @Override
    public Object getAd() {
        // getAd is the generic entry point and returns the same result as pollNativeAd.
        return pollNativeAd();
    }

}
