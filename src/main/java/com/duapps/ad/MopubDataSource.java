/*
 * Keeps a cache of MoPub ads filled up to cacheSize and serves them one at a time. refresh() works
 * out how many valid ads are missing and posts a message to a main-thread Handler. The Handler
 * starts one load per missing ad, cycling through the configured MoPub ids. Each load reports back
 * through loadCallback, which queues the ad and counts finished loads. A lock guards pendingCount
 * and completedCount, and a new batch starts only once both are back to zero.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.stats.StatsReporter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 向广告SDK获取广告数据
 */
@SuppressWarnings("unused")
public class MopubDataSource extends AdStrategy {
    private static final String TAG = MopubDataSource.class.getSimpleName();

    private MopubDataQueue dataQueue = null;

    /**
     * Advances by one for each load and is taken modulo the id list size, so ids are used
     * round-robin across batches.
     */
    private int nextIndex = 0;// 需要至缓存中获mopubId的位置
    /**
     * Loads expected in the current batch; zero means no batch is running.
     */
    private int pendingCount = 0;// 需要加载的数量
    /**
     * Results received for the current batch, successes and failures alike; when this reaches
     * pendingCount, both counters reset.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);// 已经处理完的请求数
    private final Lock lock = new ReentrantLock();
    private int cacheSize;// 缓存广告size

    public MopubDataSource(Context c, int slotId, long timeout, int cacheSize) {
        super(c, slotId, timeout);
        this.cacheSize = cacheSize;

        dataQueue = new MopubDataQueue();
    }

    @Override
    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    @Override
    public void refresh() {
        // A cache size of zero turns loading off entirely.
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }

        if (isRefreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        // 锁机制。上一次加载未完成时不发起本次请求
        try {
            lock.lock();
            // A non-zero counter means an earlier batch has not finished, so this call is dropped
            // instead of stacking a second batch.
            if (pendingCount != 0 || completedCount.intValue() != 0) {
                return;
            }
            int validCount = dataQueue.countValid(); // 计算有效数
            // For example, cacheSize 5 with 2 valid ads gives 3 loads, while 5 or more valid ads
            // request nothing; countValid also discards expired ads on the way.
            int toLoadSize = cacheSize - validCount;// 需要加载的量
            if (toLoadSize <= 0) {
                return;
            }
            pendingCount = toLoadSize;
            // The loads themselves are started on the main looper, not on the caller's thread.
            Message msg = handler.obtainMessage();
            msg.what = MSG_REFRESH;
            handler.sendMessage(msg);
        } finally {
            lock.unlock();
        }
    }

    public NativeAd pollAd() {
        MPData result = null;
        // Expired ads popped here are discarded, so the loop ends on the first valid ad or on an
        // empty queue.
        do {
            result = dataQueue.poll();
        } while (result != null && !result.isValid());
        LogHelper.d(TAG, "上报获取Mopub广告数据结果");

        // FAIL is reported when no valid ad was left.
        StatsReporter.reportFetchResult(context, result == null ? "FAIL" : "OK", sid);

        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            refresh(); // fetch stock
        }

        MopubNativeAd mopubNativeAd = null;
        if (result != null) {
            // A wrapper is built only when an ad was found; otherwise null is returned.
            mopubNativeAd = new MopubNativeAd(context, sid, result);
            mopubNativeAd.setMobulaAdListener(adListener);
        }
        return mopubNativeAd;
    }

    private AdLoadCallback<MPData> loadCallback = new AdLoadCallback<MPData>() {

        public void onStart() {
            LogHelper.d(TAG, "onStart");
            isRefreshing = true;
            refreshTriggered = true;
            LogHelper.d(TAG, "开始拉取MoPub广告数据");
        }

        public void onSuccess(int preCount, MPData data) {
            isRefreshing = false;
            if (null == data) {
                LogHelper.d(TAG, "onSuccess status: " + preCount + ", MPData is null!");
                // Counted as a failed load, so the batch still ends.
                onFail(preCount, "MPData is null");
                return;
            }

            // cancel the pending timeout message
            handler.removeMessages(3);
            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
            if (null != channelCallback) {
                channelCallback.loadAdSuccess("mopub", channelInfo);
                LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
            }

            LogHelper.d(TAG, "onSuccess status: " + preCount + ", MPData:" + data);

            dataQueue.add(data);
            loadFailed = false;
            try {
                lock.lock();
                // For example, with pendingCount 3, the third result resets both counters, and the
                // next refresh() can then start a batch.
                if (completedCount.incrementAndGet() == pendingCount) {
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int preCount, String error) {
            LogHelper.i(TAG, "onFail status:" + preCount + ", msg: " + error);

            loadFailed = true;
            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
            if (null != channelCallback) {
                channelCallback.loadAdError("mopub", channelInfo);
                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
            }

            try {
                lock.lock();
                if (completedCount.incrementAndGet() == pendingCount) {
                    // isRefreshing is cleared on failure only when the whole batch ends, while a
                    // success clears it right away.
                    isRefreshing = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };

    private void loadAd(String mopubId) {
        // onStart sets isRefreshing, so a later refresh() is refused until a result clears it.
        loadCallback.onStart();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // A missing network counts as one failed result, so the batch can still reach its end.
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }

        // schedule the load timeout message
        Message msg = handler.obtainMessage();
        // Message 3 is the timeout: if nothing removes it within timeout ms, the handler reports
        // loadAdTimeout. onSuccess removes every pending message 3 on this handler, not just this
        // load's.
        msg.what = 3;
        handler.sendMessageDelayed(msg, timeout);
        // The channel is run directly on the current thread, which is the main thread when called
        // from the handler.
        new UnityChannel(context, mopubId, sid, loadCallback).run();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public int getValidCount() {
        return dataQueue.countValid();
    }

    @Override
    public void clear() {
        dataQueue.clear();
    }

    @Override
    public Object getAd() {
        return pollAd();
    }

    private static final int MSG_REFRESH = 1001;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            int i = 0;
            switch (msgType) {
                case MSG_REFRESH:
                    // One loadAd call is made per pending slot, and the id list is read again on
                    // every pass.
                    while (i < pendingCount) {
                        List<String> mopubIds = AdDataSource.getInstance(context).getMopubIds(sid);

                        if (null != mopubIds && mopubIds.size() != 0) {
                            // For example, with 3 ids and nextIndex 4, index 4 % 3 = 1 is used and
                            // nextIndex becomes 5.
                            String mopubId = mopubIds.get(nextIndex++ % mopubIds.size());
                            LogHelper.d(TAG, "MoPubDataSource  mopubId = " + mopubId);
                            loadAd(mopubId);
                            i++;
                        } else {
                            // With no ids configured the batch is abandoned: the counters reset so
                            // that a later refresh can try again, and the channel callback is told
                            // the load failed.
                            pendingCount = 0;
                            completedCount.set(0);
                            LogHelper.d(TAG, "MoPubDataSource  mopubId is NULL.");
                            if (null != channelCallback) {
                                channelCallback.loadAdError("mopub", channelInfo);
                            }
                            return;
                        }
                    }
                    break;
                case 3: // load timed out
                    LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                    if (null != channelCallback) {
                        channelCallback.loadAdTimeout("mopub", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
