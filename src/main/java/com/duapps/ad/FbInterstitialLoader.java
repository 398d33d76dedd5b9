/*
 * Keeps a cache of Facebook interstitial ads for one sid and refills it in batches on a shared
 * "fb" worker thread. refresh() computes how many ads are missing from cacheSize, stores that as
 * pendingCount and posts message 1029. The handler then starts that many loads, rotating through
 * the placement ids from AdDataSource, and each load also schedules a timeout message 3. Load
 * results, timeouts and a missing id list all go through loadCallback, which queues loaded
 * wrappers and counts completions under the lock until the batch closes. pollAd hands out the
 * first still-valid wrapper and may start a new refresh.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FbInterstitialLoader extends AdStrategy {

    /**
     * A single static thread is shared by every loader and started when the class loads; all
     * handler work, including the timeouts, runs on it.
     */
    private static HandlerThread workerThread = new HandlerThread("fb");

    static {
        workerThread.start();
    }

    private static final String LOG_TAG = FbInterstitialLoader.class
            .getSimpleName();

    /**
     * A value of 0 turns refresh() into a no-op.
     */
    private int cacheSize;

    private long loadStartTime;

    private AdItemQueue wrapperCache;

    /**
     * Each new load overwrites this field, so during a batch it refers only to the most recently
     * created ad.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    // 下次请求选用的fbid结果,轮询使用不同的fbid
    private int nextIndex = 0;// 轮询时使用
    /**
     * Number of loads in the current batch; while it or completedCount is nonzero, refresh() does
     * not start another batch.
     */
    private int pendingCount = 0;
    private AtomicInteger completedCount = new AtomicInteger(0);
    private final Lock lock = new ReentrantLock();

    // FB插屏广告事件监听器
    InterstitialAdListener interstitialListener = new InterstitialAdListener() {

        // The wrapper of each loaded ad, so click, display and dismiss events go to the ad that
        // produced them.
        private final Map<Ad, FbInterstitialWrapper> wrappers = new WeakHashMap<Ad, FbInterstitialWrapper>();

        @Override
        public void onAdClicked(Ad ad) {
            LogHelper.d(LOG_TAG, "onAdClicked");
            FbInterstitialWrapper wrapper = wrappers.get(ad);
            if (wrapper != null) {
                wrapper.notifyClick();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the field is checked, not the ad that answered; the failure is reported with
            // 2001 and passed on as 3001, which also counts toward the batch.
            if (interstitialAd == null) {
                LogHelper.d(LOG_TAG,
                        "拉取FBInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = "
                                + sid);
                StatsReporter.reportFbisLoadResult(context, sid, 2001, SystemClock.elapsedRealtime()
                        - loadStartTime);

                loadCallback.onFail(3001,
                        AdError.UNKNOW_ERROR.getErrorMessage());
                return;
            }
            // The cast holds because this listener is attached only to InterstitialAd instances in
            // loadInterstitial.
            FbInterstitialWrapper wrapper = new FbInterstitialWrapper(context, sid, (com.facebook.ads.InterstitialAd) ad);
            wrappers.put(ad, wrapper);
            // The wrapper forwards click, display and dismiss to this listener through its notify
            // methods.
            wrapper.setMobulaAdListener(adListener);

            loadCallback.onSuccess(200, wrapper);
            LogHelper.d(LOG_TAG, "拉取FBInterstitial广告数据成功!, mSID = " + sid);

            // 数据上报
            StatsReporter.reportFbisLoadResult(context, sid, 200,
                    SystemClock.elapsedRealtime() - loadStartTime);

            // 清除超时定时消息
            handler.removeMessages(3, ad);
            LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdSuccess("fbis", channelInfo);
                LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdSuccess ...");
            }
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            LogHelper.d(LOG_TAG, "拉取FBInterstitial广告数据失败!, mSID = " + sid
                    + ",errorCode:" + adError.getErrorCode() + ", PId = "
                    + ad.getPlacementId());
            StatsReporter.reportFbisLoadResult(context, sid, adError.getErrorCode(),
                    SystemClock.elapsedRealtime() - loadStartTime);

            // Counts as one completion of the batch, just like a success.
            loadCallback.onFail(adError.getErrorCode(), adError.getErrorMessage());
            handler.removeMessages(3, ad);
            LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdError("fbis", channelInfo);
                LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdError ...");
            }

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            LogHelper.d(LOG_TAG, "onInterstitialDismissed");
            FbInterstitialWrapper wrapper = wrappers.get(ad);
            if (wrapper != null) {
                wrapper.notifyDismissed();
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            LogHelper.d(LOG_TAG, "onInterstitialDisplayed");
            FbInterstitialWrapper wrapper = wrappers.get(ad);
            if (wrapper != null) {
                wrapper.notifyDisplayed();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LogHelper.d(LOG_TAG, "onLoggingImpression");
        }

    };

    // 拉取fb数据回调
    private AdLoadCallback<FbInterstitialWrapper> loadCallback = new AdLoadCallback<FbInterstitialWrapper>() {

        @Override
        public void onStart() {
            LogHelper.d(LOG_TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, FbInterstitialWrapper wrapper) {
            // A null wrapper is only logged; nothing is queued.
            if (wrapper == null) {
                LogHelper.d(LOG_TAG, "onSuccess status: " + status
                        + ", FBInterstitialWrapper is null!");
            } else {

                LogHelper.d(LOG_TAG, "onSuccess status: " + status
                        + ", FBInterstitialWrapper: " + wrapper);
                wrapperCache.pushFront(wrapper);

                FbInterstitialLoader.this.loadFailed = false;
                // The loader's one lock keeps the callbacks, the timeout and refresh apart.
                try {
                    lock.lock();
                    // The batch closes on the last completion. For example, with pendingCount 3,
                    // the third success or failure resets isRefreshing and both counters; a load
                    // answering after its timeout finds the batch closed and leaves it so.
                    if (completedCount.incrementAndGet() >= pendingCount) {
                        // 重置刷新状态
                        isRefreshing = false;
                        pendingCount = 0;
                        completedCount.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onFail(int errCode, String reason) {
            LogHelper.i(LOG_TAG, "onFail status:" + errCode + ", msg: "
                    + reason);

            // Any single failure marks the loader as failed until a later success clears it again.
            FbInterstitialLoader.this.loadFailed = true;
            try {
                lock.lock();
                if (completedCount.incrementAndGet() >= pendingCount) {
                    // 重置刷新状态
                    isRefreshing = false;
                    pendingCount = 0;
                    completedCount.set(0);

                }
            } finally {
                lock.unlock();
            }
        }
    };

    /**
     * 初始化fb插屏拉取器
     *
     * @param context 上下文
     * @param sid     广告对应的sid
     * @param timeout 广告拉取超时时间
     */
    public FbInterstitialLoader(Context context, int sid, long timeout) {
        // Defaults to a cache of one ad.
        this(context, sid, timeout, 1);
    }

    /**
     * 初始化fb插屏拉取器
     *
     * @param context   上下文
     * @param sid       广告对应的sid
     * @param timeout   广告拉取超时时间
     * @param cacheSize 广告缓存大小
     */
    public FbInterstitialLoader(Context context, int sid, long timeout, int cacheSize) {
        super(context, sid, timeout);
        this.cacheSize = cacheSize;
        this.wrapperCache = new AdItemQueue();
    }

    private void loadInterstitial(String fbisId) {
        // 广义网络错误
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(1000,
                    AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(LOG_TAG,
                    "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        LogHelper.d(LOG_TAG, "fbisId:" + fbisId);
        // 拉取fb插屏数据
        interstitialAd = new com.facebook.ads.InterstitialAd(context, fbisId);
        interstitialAd.setAdListener(interstitialListener);
        // 发送超时定时
        Message timeoutMessage = handler.obtainMessage();
        timeoutMessage.what = 3;
        // Each load's timeout carries its ad, so an answer cancels its own timeout alone.
        timeoutMessage.obj = interstitialAd;
        handler.sendMessageDelayed(timeoutMessage, timeout);

        interstitialAd.loadAd();
        // The start time is taken after loadAd returns and is used for the elapsed time in the
        // load reports.
        loadStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();

    }

    private Handler handler = new Handler(workerThread.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1029:

                    // 开始拉取数据
                    isRefreshing = true;
                    FbInterstitialLoader.this.refreshTriggered = true;

                    // Starts pendingCount loads one after another; each call only begins a load,
                    // and the results arrive later through the listener.
                    for (int i = 0; i < pendingCount; ++i) {

                        List<String> fbisIdList = AdDataSource.getInstance(context)
                                .getFbInterstitialIds(sid);
                        // With no placement ids the whole batch is closed at once; the break
                        // leaves the for loop and not only this iteration.
                        if (fbisIdList == null || fbisIdList.size() == 0) {
                            pendingCount = 0;
                            isRefreshing = false;
                            loadFailed = true;
                            completedCount.set(0);

                            LogHelper.d(LOG_TAG, "mChannelCallBack: "
                                    + channelCallback);
                            if (channelCallback != null) {
                                channelCallback.loadAdError("fbis", channelInfo);
                                LogHelper
                                        .d(LOG_TAG,
                                                "mChannelCallBack: loadAdError ... has no fbids "
                                                        + sid);
                            }
                            break;
                        }
                        LogHelper.d(LOG_TAG, "开始拉取FBInterstitial广告数据 SID = " + sid);
                        // Round robin over the ids: with ids [a, b, c] and nextIndex 4, 4 % 3 is
                        // 1, so b is used and nextIndex becomes 5.
                        String idToUse = fbisIdList.get(nextIndex++
                                % fbisIdList.size());

                        LogHelper.d(LOG_TAG, "FBInterstitial  DataSource FBInterstitialId = "
                                + idToUse);
                        loadInterstitial(idToUse);

                    }
                    break;

                case 3:
                    // 拉取超时
                    // A load that never answers counts as failed, so its batch still ends.
                    loadCallback.onFail(AdError.TIME_OUT_ERROR.getErrorCode(), AdError.TIME_OUT_ERROR.getErrorMessage());
                    LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("fbis", channelInfo);
                        LogHelper
                                .d(LOG_TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        if (cacheSize == 0) {
            LogHelper.d(LOG_TAG, "refresh: cacheSize is zero");
            return;
        }
        // isRefreshing is read outside the lock; the counter check below is what runs under it.
        if (isRefreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(LOG_TAG,
                    "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        try {
            lock.lock();
            if (pendingCount != 0 || completedCount.intValue() != 0) {
                return;
            }
            // 检测刷新必要性
            int needed = cacheSize - wrapperCache.countValid();
            if (needed <= 0) {
                return;
            }
            pendingCount = needed;
            Message msg = handler.obtainMessage();
            msg.what = 1029;
            handler.sendMessage(msg);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    /**
     * Expired wrappers are discarded while polling and are not returned to the cache; the result
     * is null when no valid one is left.
     */
    public NativeAd pollAd() {
        FbInterstitialWrapper wrapper = null;
        do {
            wrapper = wrapperCache.pollFirst();
        } while (wrapper != null && !wrapper.isValid());
        LogHelper.d(LOG_TAG, "上报获取fb插屏广告数据结果 SID = " + sid);
        StatsReporter.reportFbisFetchResult(context, wrapper == null ? "FAIL" : "OK", sid);

        AdConfigManager configManager = AdConfigManager.getInstance(context);
        // Each fetch can trigger a refill, and refresh() itself skips the request when the cache
        // is already full or a batch is running.
        if (configManager.shouldRefreshOnFetch()) {
            refresh();
        }

        return wrapper;
    }

    @Override
    public int getValidCount() {
        return wrapperCache.countValid();
    }

    @Override
    public int getCacheSize() {
        return this.cacheSize;
    }

    @Override
    public void clear() {
        wrapperCache.clear();
    }

    /**
     * Removes the ad from the cache, because it delegates to pollAd.
     */
    @Override
    public Object getAd() {
        return pollAd();
    }
}
