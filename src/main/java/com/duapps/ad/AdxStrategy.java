/*
 * Keeps a cache of loaded Google native ads, each in an AdxNativeAdAdapter, for one sid and
 * refills it toward capacity one ad at a time. refresh() checks the network and ad unit id, then
 * posts message 0 to a background HandlerThread, whose handleMessage works out how many ads are
 * missing and starts a chain of message 2 requests. Each request builds an AdLoader, posts a
 * timeout to a main-looper handler and loads one ad. Its success or failure callback calls
 * reportResult, which posts the next link with the count lowered by one or ends the refresh.
 * pollAd() and getValidCount() drop adapters more than an hour old from the synchronized list.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ClickStats;
import com.duapps.ad.stats.StatsReporter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdxStrategy extends AdStrategy implements Handler.Callback {
    private final static String TAG = AdxStrategy.class.getSimpleName();
    /**
     * The list's own lock guards single calls; iteration and check-then-remove sequences still
     * need the synchronized (adCache) blocks used below.
     */
    private final List<AdxNativeAdAdapter> adCache = Collections.synchronizedList(new LinkedList<>());
    private NativeAdOptions.Builder adOptionsBuilder;
    /**
     * Read once in the constructor and used only for the empty check in refresh; loadAds looks the
     * id up again on every load.
     */
    private String adUnitId;
    private long lastRequestTime;
    /**
     * Handles only the timeout message 3, which just tells channelCallback; it does not end the
     * refresh or advance the chain, which waits for the loader's own callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("adx", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };
    /**
     * Delivers messages 0 and 2 to this class's handleMessage on the background adxnative thread.
     */
    private Handler workerHandler;
    private int capacity;

    /**
     * The three-argument constructor sets capacity to 1 first; this one then replaces it with
     * presistReserve.
     */
    public AdxStrategy(Context context, int sid, long timeout, int presistReserve) {
        this(context, sid, timeout);
        this.capacity = presistReserve;
    }

    public AdxStrategy(Context context, int sid, long timeout) {
        super(context, sid, timeout);
        adUnitId = AdDataSource.getInstance(this.context).getAdUnitId(sid);

        LogHelper.d(TAG, "Sid= " + sid + ",adUnitId:" + adUnitId);
        initOptions();

        this.capacity = 1;
        //初始化工作线程
        HandlerThread t = new HandlerThread("adxnative", Process.THREAD_PRIORITY_BACKGROUND);
        t.start();
        workerHandler = new Handler(t.getLooper(), this);
    }

    /**
     * unfinishedRequest counts this load and those still to come. Example: a refresh for 3 ads
     * loads with reserve 3, 2 and 1; after each of the first two answers the next link is posted
     * with one less, and the answer of the reserve-1 load ends the refresh.
     */
    private void reportResult(int unfinishedRequest, int errorCode) {
        //上报结果
        StatsReporter.reportAdxLoad(context, sid, errorCode,
                SystemClock.elapsedRealtime() - lastRequestTime);
        if (unfinishedRequest > 1) {//尝试下一次拉取
            workerHandler.obtainMessage(2, unfinishedRequest - 1, 0).sendToTarget();
        } else {//拉取完毕
            isRefreshing = false;
            LogHelper.d(TAG, "Refresh result: DONE for geeen count");
            // loadFailed reflects only the last load in the chain.
            if (errorCode != 200) {
                loadFailed = true;
            }
        }

    }

    /**
     * Loads one ad for the chain; reserve is passed to reportResult from whichever callback
     * answers.
     */
    private void loadAds(Message msg, int reserve) {
        // TODO: 每次拉取，需要一个新的Builder对象吗？
        String adUnitId = AdDataSource.getInstance(context).getAdUnitId(sid);
        AdLoader.Builder builder;
        try {
            builder = new AdLoader.Builder(context, adUnitId);
        } catch (Exception e) {
            // If the builder cannot be created the refresh ends here with no stats report, and the
            // remaining loads of the chain are not tried.
            isRefreshing = false;
            return;
        }

        // A fresh adapter per load; it receives the ad in the loaded callbacks and, registered as
        // the loader's AdListener below, forwards failures and clicks to the listener set here.
        final AdxNativeAdAdapter adAdapter = new AdxNativeAdAdapter(context, sid);
        adAdapter.setListener(new AdxLoadListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This load's timeout goes before the next load posts its own.
                handler.removeMessages(3);
                reportResult(reserve, errorCode);
                LogHelper.d(TAG, "load Adx ad fail errorCode==" + errorCode);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("adx", channelInfo);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                // A click is reported to the stats and then to the strategy's adListener.
                ClickStats.reportClick(context, sid);
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdLoaded() {
            }
        });

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // The adapter is filled and cached under the list's lock, so pollAd and
                // getValidCount never see it half set.
                if (nativeAppInstallAd != null) {
                    synchronized (adCache) {
                        LogHelper.d(TAG, "AdxCacheManager get NativeAppInstallAd");
                        adAdapter.setData(new AdxNativeAdWrapper(nativeAppInstallAd));

                        adCache.add(adAdapter);
                    }
                    // Removes this load's timeout before the next load posts its own.
                    handler.removeMessages(3);
                    reportResult(reserve, 200);
                    LogHelper.d(TAG, "load Adx ad success");
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdSuccess("adx", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }
            }


        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd != null) {
                    synchronized (adCache) {
                        LogHelper.d(TAG, "AdxCacheManager get NativeContentAd");
                        adAdapter.setData(new AdxNativeAdWrapper(nativeContentAd));
                        adCache.add(adAdapter);
                    }
                    handler.removeMessages(3);
                    reportResult(reserve, 200);
                    LogHelper.d(TAG, "load Adx ad success");
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdSuccess("adx", channelInfo);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }
            }
        });


        // adAdapter as the AdListener routes load failures to the listener's onAdFailedToLoad and
        // so into reportResult.
        AdLoader adLoader = builder.withAdListener(adAdapter).withNativeAdOptions(adOptionsBuilder.build()).build();
        if (adLoader != null) {
            isRefreshing = true;
            Message message = handler.obtainMessage();
            // Only one load of the chain is in flight at a time, so at most one what=3 message is
            // pending and removeMessages(3) in the callbacks needs no token.
            message.what = 3;
            handler.sendMessageDelayed(message, timeout);
            LogHelper.d(TAG, "AdxCacheManager start refresh ad!");
            // A content URL is added to the request only when the config gives one for this sid.
            String contentUrl = AdConfigManager.getInstance(context).getContentUrl(sid);

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(DuAdNetwork.getAdmobTestDeviceId())) {
                requestBuilder.addTestDevice(DuAdNetwork.getAdmobTestDeviceId());
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                requestBuilder.setContentUrl(contentUrl);
            }

            adLoader.loadAd(requestBuilder.build());
            // Latency reported by reportResult is measured from this point.
            lastRequestTime = SystemClock.elapsedRealtime();
        }
    }

    private void initOptions() {
        // URLs are asked for instead of downloaded images, which the adapter exposes through
        // getUri; landscape images are preferred.
        adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setReturnUrlsForImageAssets(true);
        adOptionsBuilder.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
    }


    @Override
    public void refresh() {
        LogHelper.d(TAG, "refresh request....!");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "No Network!");
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            loadFailed = true;
            isRefreshing = false;
            LogHelper.d(TAG, "adx id is not legal! adUnitID : " + adUnitId);
            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdError("adx", channelInfo);
                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
            }
            return;
        }

        //分发消息
        workerHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void setCacheSize(int capacity) {
        // A negative capacity is ignored; a valid one also reloads the timeout for this sid from
        // the config.
        if (capacity >= 0) {
            this.capacity = capacity;
            this.timeout = AdConfigManager.getInstance(context).getTimeout(sid);
        }
    }

    /**
     * Takes adapters from the head until one is valid; expired ones are discarded, and null is
     * returned if none is valid. The poll is reported after any refresh it triggers.
     */
    public NativeAd pollAd() {
        AdxNativeAdAdapter adapter = null;
        synchronized (adCache) {
            while (adCache.size() > 0) {
                adapter = adCache.remove(0);
                if (adapter != null && adapter.isValid()) {
                    break;
                }
                adapter = null;
            }
        }
        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            refresh();
        }

        StatsReporter.reportAdxPoll(context, (adapter == null) ? "FAIL" : "OK", sid);
        return adapter;
    }

    @Override
    public int getValidCount() {
        int count = 0;
        synchronized (adCache) {
            Iterator<AdxNativeAdAdapter> iterator = adCache.iterator();
            while (iterator.hasNext()) {
                AdxNativeAdAdapter adapter = iterator.next();
                if (adapter == null || !adapter.isValid()) {
                    iterator.remove();
                } else {
                    ++count;
                }
            }
        }
        LogHelper.d(TAG, "" + count);
        return count;
    }

    @Override
    public int getCacheSize() {
        return capacity;
    }


    @Override
    public void clear() {
        synchronized (adCache) {
            adCache.clear();
        }
    }

    @Override
    public Object getAd() {
        return pollAd();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean success = true;
        switch (msg.what) {
            case 0:
                workerHandler.removeMessages(0);
                if (isRefreshing) {
                    LogHelper.d(TAG, "Refresh request loadFailed: already refreshing");
                } else {
                    isRefreshing = true;
                    refreshTriggered = true;
                    int requestCount = capacity - getValidCount();
                    if (requestCount > 0) {
                        workerHandler.obtainMessage(2, requestCount, 0).sendToTarget();
                    } else {//忽略请求
                        LogHelper.d(TAG, "Refresh request OK: green is full");
                        isRefreshing = false;
                    }
                }
                break;
            case 2:
                int unfinishedRequest = msg.arg1;
                if (unfinishedRequest > 0) {
                    loadAds(msg, unfinishedRequest);
                } else {
                    isRefreshing = false;
                    LogHelper.d(TAG, "Refresh result: DONE for green count");
                }
                break;
            default:
                success = false;
                break;
        }
        return success;
    }


}
