/*
 * Keeps up to cacheSize IronSource interstitials ready for one sid. refresh works out under mylock
 * how many are missing, stores that number as pendingCount and posts message 1. handler, on the
 * main looper, then runs one loadInterstitial per pending slot, rotating through the sid's
 * placement names. Each load initialises IronSource, installs a new listener, arms a timeout
 * message 3 carrying its own token and requests an interstitial. Answers go through loadCallback,
 * which queues ready wrappers in wrapperQueue and counts finished loads until finishedCount
 * reaches pendingCount. obtainNativeAd takes the newest valid wrapper and may trigger another
 * refresh, and refresh starts a batch only once isRefreshing is false and both counters are back
 * to 0.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.cache.AppLifecycleTracker;
import com.duapps.ad.cache.NetworkEventHub;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ClickStats;
import com.duapps.ad.stats.StatsReporter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IronSourceInterstitialManager extends AdStrategy {
    private static final String TAG = IronSourceInterstitialManager.class.getSimpleName();

    private InterstitialWrapperQueue wrapperQueue = null;
    /**
     * 目标缓存个数.
     */
    private int cacheSize;
    /**
     * 轮换序号
     */
    private int channelIndex = 0;

    /**
     * 等待获取个数
     */
    private int pendingCount = 0;

    /**
     * 完成获取个数
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);

    /**
     * Guards pendingCount and finishedCount together. refresh reads both to decide whether a batch
     * is open, and loadCallback resets both when the batch closes.
     */
    private final Lock mylock = new ReentrantLock();

    /**
     * 最后向IronSource请求广告数据的时间戳
     */
    private long lastLoadTime;

    /**
     * IronSourceInterstitial广告位ID
     */
    private String placementName;

    /**
     * 默认缓存一个广告
     */
    public IronSourceInterstitialManager(Context context, int sid, long timeout) {
        this(context, sid, timeout, 1);
    }

    public IronSourceInterstitialManager(Context context, int sid, long timeout, int cacheSize) {
        super(context, sid, timeout);
        // Stored without clamping. Zero makes refresh return at once, and a negative size does the
        // same because the missing count is never positive.
        this.cacheSize = cacheSize;
        this.wrapperQueue = new InterstitialWrapperQueue();
    }

    private AdLoadCallback<IronSourceInterstitialWrapper> loadCallback = new AdLoadCallback<IronSourceInterstitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, IronSourceInterstitialWrapper wrapper) {
            if (wrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", IronSourceInterstitialWrapper is null!");
                return;
            }

            LogHelper.d(TAG, "onSuccess status: " + status + ", IronSourceInterstitialWrapper: " + wrapper);
            wrapperQueue.addWrapper(wrapper);
            // A later failure in the same batch sets this back to true, so the flag reflects the
            // most recent answer.
            loadFailed = false;
            try {
                mylock.lock();
                // The batch ends once every requested load has reported back, whether it succeeded
                // or failed. For example, pendingCount 2 needs two callbacks. The counters then
                // return to 0, so refresh can start the next batch; a load answering after its
                // timeout finds the batch closed and leaves it so.
                if (finishedCount.incrementAndGet() >= pendingCount) {
                    isRefreshing = false;
                    pendingCount = 0;
                    finishedCount.set(0);
                }
            } finally {
                mylock.unlock();
            }
        }

        @Override
        public void onFail(int status, String msg) {
            // Counts toward closing the batch exactly as a success does, so failed loads never
            // leave the batch open.
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            loadFailed = true;
            try {
                mylock.lock();
                if (finishedCount.incrementAndGet() >= pendingCount) {
                    isRefreshing = false;
                    pendingCount = 0;
                    finishedCount.set(0);
                }
            } finally {
                mylock.unlock();
            }
        }
    };

    /**
     * 内部消息处理类
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Set before any load starts, so refresh calls made while the loop runs are
                    // turned away.
                    isRefreshing = true;
                    refreshTriggered = true;
                    for (int i = 0; i < pendingCount; ++i) {
                        // Read afresh for each pending slot.
                        String appKey = AdConfigManager.getInstance(context).getAppKey(sid);
                        // A missing app key ends the whole batch. The counters reset, the error
                        // goes to the channelCallback once, and break leaves the loop without loading
                        // anything.
                        if (TextUtils.isEmpty(appKey)) {
                            pendingCount = 0;
                            isRefreshing = false;
                            loadFailed = true;
                            finishedCount.set(0);
                            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("isis", channelInfo);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        List<String> mPlacementNames = AdDataSource.getInstance(context).getPlacementNames(sid);
                        if (mPlacementNames != null && mPlacementNames.size() != 0) {
                            // Rotates through the names. With 3 names and channelIndex at 4, index
                            // is 1 and channelIndex becomes 5. If the list is null or empty,
                            // placementName keeps its previous value.
                            final int index = channelIndex++ % mPlacementNames.size();
                            placementName = mPlacementNames.get(index);
                        }
                        LogHelper.d(TAG, "开始拉取IronSourceInterstitial广告数据 SID = " + sid);
                        LogHelper.d(TAG, "IronSourceInterstitial  DataSource  IronSourceInterstitial AppKey = " + appKey);
                        LogHelper.d(TAG, "IronSourceInterstitial  DataSource  PlacementName = " + placementName);
                        loadInterstitial(appKey);
                    }
                    break;
                }
                // Posted by loadInterstitial after the timeout delay and removed by the load's
                // answer. A load that never answers counts as failed, so its batch still ends.
                case 3: {
                    loadCallback.onFail(AdError.TIME_OUT_ERROR.getErrorCode(), AdError.TIME_OUT_ERROR.getErrorMessage());
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("isis", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * IronSource.init needs a foreground activity. If there is none, or there is no network, the
     * failure goes through loadCallback so the batch counter still advances, and to the
     * channelCallback so the slot hands on to its next channel.
     */
    private void loadInterstitial(String appKey) {
        Activity activity = getForegroundActivity();
        if (activity == null) {
            // Returns right after reporting, so no timeout is armed for this slot.
            loadCallback.onFail(3003, AdError.IS_ACTIVITY_ERROR.getErrorMessage());
            LogHelper.d(TAG, "App is not in the foreground and IronSource init failed");
            if (channelCallback != null) {
                channelCallback.loadAdError("isis", channelInfo);
            }
            return;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            if (channelCallback != null) {
                channelCallback.loadAdError("isis", channelInfo);
            }
            return;
        }

        // Called on every load with the current foreground activity.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
        // Each load's timeout carries its own token, and the answer that reaches this load's
        // listener cancels that timeout alone.
        final Object timeoutToken = new Object();
        // The listener is replaced on every load; open, close and click events go to the wrapper
        // being shown.
        IronSource.setInterstitialListener(new InterstitialListener() {

            private IronSourceInterstitialWrapper currentWrapper = null;

            @Override
            public void onInterstitialAdReady() {
                // A ready callback without a ready ad is counted as a failure. On this branch
                // channelCallback is not notified.
                if (!IronSource.isInterstitialReady()) {
                    LogHelper.d(TAG, "拉取IronSourceInterstitial广告数据失败! mSID = " + sid);
                    StatsReporter.reportLoadResult(context, sid, 2001, SystemClock.elapsedRealtime() - lastLoadTime);
                    loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                } else {
                    // The wrapper receives adListener, and the placementName this manager holds
                    // when the answer arrives.
                    currentWrapper = new IronSourceInterstitialWrapper(context, sid, placementName);
                    currentWrapper.setMobulaAdListener(adListener);
                    loadCallback.onSuccess(200, currentWrapper);
                    LogHelper.d(TAG, "拉取IronSourceInterstitial广告数据成功!, mSID = " + sid);
                    StatsReporter.reportLoadResult(context, sid, 200, SystemClock.elapsedRealtime() - lastLoadTime);
                    handler.removeMessages(3, timeoutToken);
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdSuccess("isis", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                LogHelper.d(TAG, "拉取IronSourceInterstitial广告数据失败!, mSID = " + sid + ",errorCode:" + ironSourceError.getErrorCode());
                StatsReporter.reportLoadResult(context, sid, ironSourceError.getErrorCode(), SystemClock.elapsedRealtime() - lastLoadTime);
                loadCallback.onFail(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                handler.removeMessages(3, timeoutToken);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("isis", channelInfo);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                LogHelper.d(TAG, "onIronSourceInterstitialClicked: IronSourceInterstitialCacheManager onAdOpened()");
                // Nothing happens if no wrapper is currently marked as showing.
                if (IronSourceInterstitialWrapper.showing != null) {
                    IronSourceInterstitialWrapper.showing.notifyOpened();
                }
            }

            @Override
            public void onInterstitialAdClosed() {
                LogHelper.d(TAG, "onInterstitialAdClosed");
                if (IronSourceInterstitialWrapper.showing != null) {
                    IronSourceInterstitialWrapper.showing.notifyClosed();
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                LogHelper.d(TAG, "onInterstitialAdShowSucceeded");
                // Report the impression
                ClickStats.reportShowResult(context, sid, 200);
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                LogHelper.d(TAG, "onInterstitialAdShowFailed " + ironSourceError);
                // Report the show error
                ClickStats.reportShowResult(context, sid, ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdClicked() {
                LogHelper.d(TAG, "onInterstitialAdClicked");
                // Click observers registered with NetworkEventHub hear about it before the showing
                // wrapper does.
                NetworkEventHub.instance.notifyObservers(65281, "com.du.clc_suc", null);
                if (IronSourceInterstitialWrapper.showing != null) {
                    IronSourceInterstitialWrapper.showing.notifyClicked();
                }
            }
        });

        final Message msg = handler.obtainMessage();
        msg.what = 3;
        // The token lets removeMessages(3, timeoutToken) cancel only this load's timeout, because
        // Handler matches obj by identity.
        msg.obj = timeoutToken;
        // Arms the timeout before the load request. The load's answer cancels it.
        handler.sendMessageDelayed(msg, timeout);

        //向ironSource请求广告数据
        IronSource.loadInterstitial();
        // Every load-result report measures from here. For example, a ready answer 800 ms later
        // reports 800.
        lastLoadTime = SystemClock.elapsedRealtime();

        // onStart only logs. The batch flags were already set when message 1 was handled.
        loadCallback.onStart();
    }

    /**
     * Static, so any code can ask AppLifecycleTracker for the activity that IronSource.init needs.
     */
    public static Activity getForegroundActivity() {
        AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
        return tracker.getForegroundActivity();
    }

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
            mylock.lock();
            if (pendingCount == 0 && finishedCount.intValue() == 0) {
                // countAvailable also prunes invalid wrappers. For example, cacheSize 3 with 1
                // valid wrapper gives pendingCount 2 and two loads.
                int amount = cacheSize - wrapperQueue.countAvailable();
                if (amount <= 0) {
                    // The finally block still releases mylock on this early return.
                    return;
                }
                pendingCount = amount;
            } else {
                // The previous batch has not closed yet, so no new one is started.
                return;
            }
        } finally {
            mylock.unlock();
        }

        // Sends the loads through the main-looper handler whatever thread called refresh.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void setCacheSize(int cacheSize) {
        // Takes effect at the next refresh. Wrappers already queued above the new size stay in the
        // queue.
        this.cacheSize = cacheSize;
    }

    public NativeAd obtainNativeAd() {
        IronSourceInterstitialWrapper wrapper;
        // Takes from the front, which holds the newest wrapper, and drops invalid wrappers until
        // it finds a valid one or the queue is empty.
        while ((wrapper = wrapperQueue.takeWrapper()) != null && !wrapper.isValid()) {
        }
        LogHelper.d(TAG, "上报获取ironsource插屏广告数据结果 SID = " + sid);
        // Reports FAIL whenever no valid wrapper was found.
        StatsReporter.reportNativeResult(context, wrapper == null ? "FAIL" : "OK", sid);
        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            // Refills after a take. refresh's own guards decide whether anything is loaded.
            refresh();
        }
        return wrapper;
    }


    @Override
    public int getValidCount() {
        // Also prunes invalid wrappers from the queue.
        return wrapperQueue.countAvailable();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void clear() {
        // Only the queue is emptied. A batch in flight keeps its counters and can still add
        // wrappers afterwards.
        wrapperQueue.clear();
    }

    @Override
    public Object getAd() {
        return obtainNativeAd();
    }
}
