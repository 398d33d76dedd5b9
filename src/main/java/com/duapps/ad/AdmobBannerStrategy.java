/*
 * Keeps a pool of preloaded AdMob smart-banner views for one sid and tops it up to cacheSize in
 * batches. refresh() counts the missing valid banners, records that number as pendingCount and
 * posts message 1001 to a main-looper handler. That handler starts one load per missing banner,
 * rotating through the sid's ad unit ids. Each load posts its own delayed timeout and reports
 * through loadCallback, whose onSuccess pools the banner; under the shared lock each success,
 * failure or timeout raises completedCount, and the batch closes when that reaches pendingCount.
 * pollAd() hands out the first still-valid pooled banner and may start another refresh, while
 * channelCallback hears of successes, errors and timeouts under the name admobb.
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
import com.duapps.ad.base.ThreadPool;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobBannerStrategy extends AdStrategy {
    private static final String TAG = AdmobBannerStrategy.class.getSimpleName();
    /**
     * Queue of loaded banner wrappers; refresh sizes each batch from its valid count and pollAd
     * takes from its head.
     */
    private ChannelAdQueue bannerPool = null;
    /**
     * Running index into the ad unit id list; it is never reset, so the rotation carries on from
     * one batch to the next.
     */
    private int admobIndex = 0;
    /**
     * Number of loads in the open batch, set by refresh under the lock; zero while no batch is
     * open.
     */
    private int pendingCount = 0;
    /**
     * Loads of the open batch that have answered by success, failure or timeout; the batch closes
     * once this reaches pendingCount.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);
    private final Lock lock = new ReentrantLock();
    /**
     * Target number of valid banners; it starts at 1 and changes only through setCacheSize.
     */
    private int cacheSize = 1;
    /**
     * Shared by every load, so with several loads in flight it holds the start of the latest one,
     * and each reported latency is measured from there.
     */
    private long lastRequestTime;

    public AdmobBannerStrategy(Context context, int sid, long timeout, int presistReserve) {
        super(context, sid, timeout);
        bannerPool = new ChannelAdQueue();
    }

    /**
     * Receives the outcome of every load: onStart only logs, onSuccess pools the wrapper and
     * clears loadFailed, onFail sets it, and both of the latter count the load toward closing the
     * batch.
     */
    private AdLoadCallback<AdmobBannerWrapper> loadCallback = new AdLoadCallback<AdmobBannerWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");

        }

        @Override
        public void onSuccess(int status, AdmobBannerWrapper data) {
            if (null == data) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", AdmobBannerWrapper is null!");
                return;
            }
            LogHelper.d(TAG, "onSuccess status: " + status + ", AdmobBannerWrapper: " + data);
            bannerPool.add(data);
            loadFailed = false;

            // The strategy's one lock keeps the callbacks and refresh apart.
            try {
                lock.lock();
                // The last load of the batch clears isRefreshing and both counters, which lets
                // refresh start the next batch; a load answering after its timeout finds the
                // batch closed and leaves it so.
                if (completedCount.incrementAndGet() >= pendingCount) {
                    isRefreshing = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int status, String error) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + error);
            loadFailed = true;

            try {
                lock.lock();
                if (completedCount.incrementAndGet() >= pendingCount) {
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
     * Runs on the main looper; message 3 is one load's timeout with its AdView as obj, and message
     * 1001 starts the batch that refresh sized.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // A load that never answers counts as failed, so its batch still ends.
                    loadCallback.onFail(AdError.TIME_OUT_ERROR.getErrorCode(), AdError.TIME_OUT_ERROR.getErrorMessage());
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("admobb", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                case 1001:
                    // isRefreshing is set here, not in refresh, so until this message runs only
                    // the nonzero pendingCount stops a second refresh from opening another batch.
                    isRefreshing = true;
                    // One load per missing banner: with pendingCount 2, ids [a, b, c] and
                    // admobIndex 0, this loads a then b, and the next batch begins at c.
                    for (int i = 0; i < pendingCount; i++) {
                        AdDataSource dataSource = AdDataSource.getInstance(context);
                        List<String> adUnitIds = dataSource.getAdUnitIds(sid);
                        if (adUnitIds != null && adUnitIds.size() != 0) {
                            LogHelper.d(TAG, "开始拉取AdmobBanner 广告数据 SID = " + sid);
                            // Rotate through the configured ad unit ids
                            String adUnitId = adUnitIds.get((admobIndex++) % adUnitIds.size());
                            LogHelper.d(TAG, "AdmobBanner DataSource  admobId = " + adUnitId);
                            loadAdUnit(adUnitId);
                        } else {
                            // With no ad unit id for this sid the batch is closed at once and
                            // marked failed, and the break leaves the loop so no further load is
                            // tried.
                            pendingCount = 0;
                            isRefreshing = false;
                            loadFailed = true;
                            completedCount.set(0);
                            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobb", channelInfo);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Starts one banner load, which answers through loadCallback from the network check, the
     * AdView listener or its timeout message.
     */
    private void loadAdUnit(final String adUnitId) {
        loadCallback.onStart();
        // Offline, the load fails at once, before any timeout is posted, and still counts toward
        // the batch.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        LogHelper.d(TAG, "Sid: " + sid + ",adUnitId_amb:" + adUnitId);
        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // SMART_BANNER lets the SDK size the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdListener(new AdListener() {

            // Set only when this view loads while unattached, so onAdOpened marks a click only on
            // a wrapper that went into the pool.
            private AdmobBannerWrapper bannerWrapper = null;

            @Override
            public void onAdClosed() {
                LogHelper.d(TAG, "admobb onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                LogHelper.d(TAG, "拉取AdmobBanner广告数据失败!, mSID = " + sid
                        + ",onAdFailedToLoad,errorCode:" + errorCode);
                StatsReporter.reportAdmobLoad(context, sid, errorCode, SystemClock.elapsedRealtime() - lastRequestTime);
                // Counts as this load's answer; removing its timeout just after keeps the timeout
                // from counting the same load a second time.
                loadCallback.onFail(1001, String.valueOf(errorCode));
                handler.removeMessages(3, adView);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("admobb", channelInfo);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLeftApplication() {
                LogHelper.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                LogHelper.d(TAG, "admobb onAdloaded");
                if (adView == null) {

                    LogHelper.d(TAG, "拉取AdmobBanner广告数据失败, AdmobbView is NULL!, mSID = " + sid);
                    StatsReporter.reportAdmobLoad(context, sid, 2001,
                            SystemClock.elapsedRealtime() - lastRequestTime);
                    loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                    return;
                }
                // A view that already has a parent was taken by a caller. Such a load is not
                // counted here; its timeout ends it.
                if (null == adView.getParent()) {
                    bannerWrapper = new AdmobBannerWrapper(context, sid, adView);
                    // The wrapper passes clicks and other events on to the strategy's adListener.
                    bannerWrapper.setMobulaAdListener(adListener);
                    loadCallback.onSuccess(200, bannerWrapper);
                    LogHelper.d(TAG, "拉取AdmobBanner广告数据成功!, mSID = " + sid);
                    StatsReporter.reportAdmobLoad(context, sid, 200,
                            SystemClock.elapsedRealtime() - lastRequestTime);
                    // Cancels this load's timeout; those of other loads still in flight stay.
                    handler.removeMessages(3, adView);
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdSuccess("admobb", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }
            }

            @Override
            public void onAdOpened() {
                LogHelper.d(TAG, "admobb onAdOpened");
                if (bannerWrapper != null) {
                    bannerWrapper.markClicked();
                }
            }
        });

        // Timeout for this request. It fires loadAdTimeout after `timeout` ms unless the load's
        // answer removes it first.
        Message message = handler.obtainMessage();
        message.what = 3;
        // Carrying the AdView as obj lets removeMessages(3, adView) cancel this load's timeout
        // alone.
        message.obj = adView;
        handler.sendMessageDelayed(message, timeout);

        // The request is built and started on a pool thread; the timeout is posted first, so even
        // a fast answer finds it and can remove it.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (!TextUtils.isEmpty(DuAdNetwork.getAdmobTestDeviceId())) {
                    builder.addTestDevice(DuAdNetwork.getAdmobTestDeviceId());
                }
                adView.loadAd(builder.build());
            }
        });
        lastRequestTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }

    /**
     * Opens a batch only when none is open, that is with both counters at zero. Example: cacheSize
     * 3 with 1 valid banner gives num 2, so two loads are queued; with 3 or more valid banners
     * nothing is sent.
     */
    @Override
    public void refresh() {
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
        } else {
            // While a batch runs or the device is offline the call just returns; nothing is queued
            // for later.
            if (isRefreshing || !NetworkUtils.isNetworkAvailable(context)) {
                LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
                return;
            }
            try {
                lock.lock();
                if (pendingCount == 0 && completedCount.intValue() == 0) {
                    int num = cacheSize - bannerPool.countValid();
                    if (num > 0) {
                        pendingCount = num;
                        Message message = handler.obtainMessage();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void setCacheSize(int capacity) {
        this.cacheSize = capacity;
    }

    /**
     * Polls until it finds a valid wrapper or empties the queue; expired wrappers taken on the way
     * are dropped, not put back, and null is returned when none is valid.
     */
    public NativeAd pollAd() {
        AdmobBannerWrapper wrapper = null;

        do {
            wrapper = bannerPool.poll();
        } while (null != wrapper && !wrapper.isValid());
        LogHelper.d(TAG, "上报获取AdmobBanner广告数据结果 SID = " + sid);
        // The poll result is reported before any refresh it triggers.
        StatsReporter.reportAdmobPoll(context, (wrapper == null) ? "FAIL" : "OK", sid);

        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            refresh();
        }
        return wrapper;
    }

    @Override
    public int getValidCount() {
        return bannerPool.countValid();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void clear() {
        bannerPool.clear();
    }

    @Override
    public Object getAd() {
        return pollAd();
    }
}
