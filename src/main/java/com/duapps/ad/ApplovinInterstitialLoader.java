/*
 * Keeps a cache of AppLovin interstitial ads filled up to cacheSize and hands them out. refresh
 * stores the number of missing valid ads in pendingLoads and posts message 1001 to a main-thread
 * handler, which starts that many loads, rotating through the data source's zone IDs. Each load
 * arms its own timeout and ends in onAdLoaded, onAdFailed or the timeout, each reporting to
 * loadCallback. loadCallback queues received wrappers and counts answers under the lock; once the
 * count is reached the cycle closes and the next refresh may start. pollAd hands out the newest
 * valid ad and may refresh again.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApplovinInterstitialLoader extends AdStrategy {
    private static final String TAG = ApplovinInterstitialLoader.class.getSimpleName();
    AppLovinAdService adService;
    /**
     * Only ever incremented and taken modulo the ID list size to pick the next zone; with three
     * IDs, values 0, 1, 2, 3 pick indexes 0, 1, 2, 0.
     */
    private int zoneIndex = 0;
    /**
     * Number of loads the current refresh cycle started; zero when no cycle is open, which refresh
     * checks before starting another.
     */
    private int pendingLoads = 0;
    /**
     * Set when a load is started and shared by all loads, so with several in flight the reported
     * load times count from the one started last.
     */
    private long loadStartTime;
    /**
     * Target number of valid ads to keep queued; zero turns refresh off.
     */
    private int cacheSize;
    /**
     * Answers (success, failure or timeout) received in the current cycle, compared against
     * pendingLoads under the lock.
     */
    private AtomicInteger completedLoads = new AtomicInteger(0);
    private final Lock lock = new ReentrantLock();
    private AdQueue adQueue = null;

    /**
     * Collects every load outcome: successes go to the queue, and both outcomes count toward
     * closing the refresh cycle.
     */
    private AdLoadCallback<ApplovinInterstitialWrapper> loadCallback = new AdLoadCallback<ApplovinInterstitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, ApplovinInterstitialWrapper wrapper) {
            if (wrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", ApplovinInterstitialWrapper is null!");
            } else {
                LogHelper.d(TAG, "onSuccess status: " + status + ", ApplovinInterstitialWrapper: " + wrapper);
                adQueue.push(wrapper);
                loadFailed = false;
                // The loader's one lock keeps the callbacks and refresh apart.
                try {
                    lock.lock();
                    int current = completedLoads.incrementAndGet();
                    // The refresh cycle ends once every load started for it has reported success
                    // or failure; e.g. pendingLoads 3 resets after the third callback. A load
                    // answering after its timeout finds the cycle closed and leaves it so.
                    if (current >= pendingLoads) {
                        isRefreshing = false;
                        pendingLoads = 0;
                        completedLoads.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onFail(int status, String msg) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            loadFailed = true;
            try {
                lock.lock();
                // Counted the same way as a success, so a failed or timed-out load still moves the
                // cycle toward its end.
                int current = completedLoads.incrementAndGet();
                if (current >= pendingLoads) {
                    isRefreshing = false;
                    pendingLoads = 0;
                    completedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };

    /**
     * Bound to the main looper, so the batch of loads and every timeout run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) { //NOPMD
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    // isRefreshing is raised here rather than in refresh; until this message runs,
                    // the nonzero pendingLoads keeps refresh from posting a second batch.
                    isRefreshing = true;
                    refreshTriggered = true;
                    for (int i = 0; i < pendingLoads; i++) {
                        List<String> adIdsList = AdDataSource.getInstance(context).getApplovinInterstitialIds(sid);
                        LogHelper.d(TAG, "开始拉取ApplovinInterstitial广告数据 SID = " + sid);
                        String adId = "";
                        if (adIdsList != null && adIdsList.size() > 0) {
                            // Picks IDs round robin: with IDs [a, b] and zoneIndex 3 this uses
                            // index 1 and leaves zoneIndex at 4. A missing or empty list leaves
                            // adId empty.
                            adId = adIdsList.get(zoneIndex++ % adIdsList.size());
                        }
                        LogHelper.d(TAG, "ApplovinInterstitial  DataSource  ApplovinInterstitialId = " + adId);
                        loadAd(adId);
                    }
                    break;
                }
                // Posted by loadAd with delay timeout and removed by the load's answer. A load that
                // never answers counts as failed, so its cycle still ends.
                case 3: { // load timeout
                    loadCallback.onFail(AdError.TIME_OUT_ERROR.getErrorCode(), AdError.TIME_OUT_ERROR.getErrorMessage());
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("alis", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Keeps one ad cached by default.
     */
    public ApplovinInterstitialLoader(Context c, int sid, long timeout) {
        this(c, sid, timeout, 1);
    }

    public ApplovinInterstitialLoader(Context c, int sid, long timeout, int cacheSize) {
        super(c, sid, timeout);
        this.cacheSize = cacheSize;
        adQueue = new AdQueue();
    }

    /**
     * Runs from the SDK's adReceived for one load: builds a wrapper from the ad with adListener
     * attached, queues it through loadCallback, reports the load time and cancels only this load's
     * timeout.
     */
    private void onAdLoaded(ApplovinInterstitialWrapper wrapper, AppLovinAd ad, Object timeoutToken) {
        // adService is assigned in loadAd before any load starts; without it the answer is
        // reported with stats code 2001 and counted as a failure with code 3001.
        if (adService == null) {
            LogHelper.d(TAG, "拉取ApplovinInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + sid);
            StatsReporter.reportLoadResult(context, sid, 2001, SystemClock.elapsedRealtime() - loadStartTime);
            loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
        } else {
            LogHelper.userLog("ApplovinInterstitial onAdLoaded");
            wrapper = new ApplovinInterstitialWrapper(context, sid, ad);
            wrapper.setMobulaAdListener(adListener);
            loadCallback.onSuccess(200, wrapper);
            LogHelper.d(TAG, "拉取ApplovinInterstitial广告数据成功!, mSID = " + sid);
            StatsReporter.reportLoadResult(context, sid, 200, SystemClock.elapsedRealtime() - loadStartTime);
            // Removes this load's timeout message; those of other loads still running stay.
            handler.removeMessages(3, timeoutToken);
            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdSuccess("alis", channelInfo);
                LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
            }
        }
    }

    /**
     * Starts one load for the given zone ID. Without network it fails at once through loadCallback
     * and arms no timeout.
     */
    private void loadAd(String applovinisId) {
        loadCallback.onStart();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
        } else {
            LogHelper.d(TAG, "applovinisId:" + applovinisId);
            adService = AppLovinSdk.getInstance(context).getAdService();
            Message timeoutMessage = handler.obtainMessage();
            timeoutMessage.what = 3;
            // The timeout carries this load's own token, which only this load's answer removes.
            final Object timeoutToken = new Object();
            timeoutMessage.obj = timeoutToken;
            // If neither SDK callback arrives within timeout milliseconds, handler case 3 counts
            // this load as failed.
            handler.sendMessageDelayed(timeoutMessage, timeout);
            LogHelper.userLog("ApplovinInterstitial loadAd start");
            // A non-empty ID loads for that zone; an empty one asks for any ad of interstitial
            // size.
            if (!TextUtils.isEmpty(applovinisId)) {
                adService.loadNextAdForZoneId(applovinisId, new AppLovinAdLoadListener() {
                    private ApplovinInterstitialWrapper wrapper = null;

                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        ApplovinInterstitialLoader.this.onAdLoaded(wrapper, appLovinAd, timeoutToken);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        ApplovinInterstitialLoader.this.onAdFailed(errorCode, timeoutToken);
                    }
                });
            } else {
                adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    private ApplovinInterstitialWrapper wrapper = null;

                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        ApplovinInterstitialLoader.this.onAdLoaded(wrapper, appLovinAd, timeoutToken);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        ApplovinInterstitialLoader.this.onAdFailed(errorCode, timeoutToken);
                    }
                });
            }
            loadStartTime = SystemClock.elapsedRealtime();
            loadCallback.onStart();
        }
    }

    /**
     * Runs from the SDK's failedToReceiveAd: reports the SDK error code as the load result, counts
     * the load as failed and cancels only this load's timeout.
     */
    private void onAdFailed(final int errorCode, Object timeoutToken) {
        LogHelper.d(TAG, "拉取ApplovinInterstitial广告数据失败!, mSID = " + sid + ",errorCode:" + errorCode);
        LogHelper.userLog("ApplovinInterstitial onAdFailedToLoad: " + errorCode);
        StatsReporter.reportLoadResult(context, sid, errorCode, SystemClock.elapsedRealtime() - loadStartTime);
        loadCallback.onFail(errorCode, String.valueOf(errorCode));
        handler.removeMessages(3, timeoutToken);
        LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
        if (channelCallback != null) {
            channelCallback.loadAdError("alis", channelInfo);
            LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
        }
    }

    /**
     * Starts a cycle only when caching is on, the network is up and none is open; pendingLoads and
     * completedLoads are checked under the lock because the callbacks reset them there.
     */
    @Override
    public void refresh() {
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }

        if (isRefreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        try {
            lock.lock();
            if (pendingLoads != 0 || completedLoads.intValue() != 0) { // already refreshing
                return;
            }

            // countValid drops invalid entries before counting. With cacheSize 3 and one valid ad
            // queued, two loads start; with the queue already full, nothing is posted and no cycle
            // opens.
            final int neededCount = cacheSize - adQueue.countValid();
            if (neededCount > 0) {
                pendingLoads = neededCount;
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                handler.sendMessage(msg);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Consumes ads: invalid ones popped on the way are discarded, and null comes back when the
     * queue runs dry.
     */
    public NativeAd pollAd() {
        ApplovinInterstitialWrapper wrapper;
        do {
            wrapper = adQueue.pop();
        } while (wrapper != null && !wrapper.isValid());

        LogHelper.d(TAG, "上报获取Applovin插屏广告数据结果 SID = " + sid);
        StatsReporter.reportFetchResult(context, wrapper == null ? "FAIL" : "OK", sid);

        // Refreshing after the pop means the ad just taken counts as missing; e.g. with cacheSize
        // 2 and one valid ad left, one load starts.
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
     * Same as pollAd, so each call removes the ad it returns.
     */
    @Override
    public Object getAd() {
        return pollAd();
    }
}
