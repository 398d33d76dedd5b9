/*
 * Keeps a cache of up to ten ads fetched through AdRequestManager, each wrapped in an
 * AdDataNativeAd and keyed by its AdData. refresh empties the cache, posts a delayed message 3 and
 * starts a load. loadCallback filters the answer, refills the cache up to cacheLimit and reports
 * the outcome to StatsReporter. getNativeAds and getAd return every cached ad without consuming
 * it. A local broadcast naming an ad id with a parse result other than 1 drops that ad. adCache's
 * own monitor guards the map across the loader callback, the receiver and callers, and release
 * unregisters the receiver.
 */
package com.duapps.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.AdRequestManager;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadAdsManager extends AdStrategy {

    /**
     * Insertion-ordered, so getNativeAds returns ads in the order onSuccess stored them. Every
     * read and write locks on this map's monitor.
     */
    private LinkedHashMap<AdData, NativeAd> adCache = new LinkedHashMap<AdData, NativeAd>();
    /**
     * Always between 1 and 10 once setCacheLimit has run. It caps how many ads onSuccess stores
     * and is what getCacheSize reports.
     */
    private int cacheLimit;
    /**
     * Counts ads stored by the last onSuccess. clear sets it to 0, and getValidCount overwrites it
     * with adCache.size(), which picks up removals made by resultReceiver.
     */
    private int cachedCount;

    public DownloadAdsManager(Context context, int sid, long timeout, int cacheLimit) {
        this(context, sid, timeout, cacheLimit, null);
    }

    public DownloadAdsManager(Context context, int sid, long timeout, int cacheLimit, DuAdDataCallBack listener) {
        super(context, sid, timeout);
        setCacheLimit(cacheLimit);
        adListener = listener;
        adType = 2;
        // This works because instance field initializers, resultReceiver among them, run after
        // super(...) returns and before the rest of this constructor body.
        registerResultReceiver();
    }

    /**
     * Passed to AdRequestManager by refresh. onStart sets isRefreshing, and that flag makes
     * refresh ignore further calls until onSuccess or onFail clears it.
     */
    AdLoadCallback<AdModel> loadCallback = new AdLoadCallback<AdModel>() {

        @Override
        public void onStart() {
            LogHelper.i("DownloadAdsManager", "start load cache data--");
            isRefreshing = true;
            refreshTriggered = true;
        }

        @Override
        public void onSuccess(int status, AdModel adModel) {
            isRefreshing = false;
            // A non-200 status or a null model ends the refresh without setting loadFailed. The
            // cache stays as refresh left it, which is empty.
            if (status != 200 || adModel == null) {
                return;
            }
            // Keeps only valid, non-excluded ads and then applies AdDataFilter.filter. If
            // nothing is left, the current cache stays as it is and only an empty-cache report is
            // sent.
            List<AdData> mAdList = AdDataFilter.filter(context, filterValid(adModel.adList));
            synchronized (adCache) {
                if (mAdList.size() <= 0) {
                    StatsReporter.reportEmptyCache(context, sid);
                    return;
                }
                // Calling clear while holding adCache works because Java monitors are reentrant
                // and clear takes the same lock. The old entries are replaced, not merged.
                clear();
                // At most cacheLimit ads are kept: a limit of 10 with 4 ads keeps 4.
                int count = mAdList.size() > cacheLimit ? cacheLimit :
                        mAdList.size();
                for (int i = 0; i < count; ++i) {
                    AdData adData = mAdList.get(i);
                    if (adData != null && adData.isValid()) {
                        cachedCount++;
                        NativeAd nativeAd = new AdDataNativeAd(context, adData, null);
                        adCache.put(adData, nativeAd);
                    }
                }
                // FAIL is sent only when no ad passed the isValid check in the loop.
                StatsReporter.reportCacheResult(context, cachedCount == 0 ? "FAIL" : "OK", sid);
                LogHelper.i("DownloadAdsManager", "store data into cache list -- list.size = "
                        + adCache.size());
            }
            // Reached only when the filtered list was non-empty. The early returns above leave
            // message 3 queued.
            uiHandler.removeMessages(3);
            LogHelper.d("DownloadAdsManager", "mChannelCallBack: " + String.valueOf(channelCallback));
        }

        @Override
        public void onFail(int status, String msg) {
            loadFailed = true;
            isRefreshing = false;
            LogHelper.i("DownloadAdsManager", "fail to get cache -" + msg);
            LogHelper.d("DownloadAdsManager", "mChannelCallBack: " + String.valueOf(channelCallback));
        }
    };


    /**
     * Drops ads whose url NetworkUtils.isExcluded reports and ads whose isValid is false, keeping
     * the rest in their original order.
     */
    private List<AdData> filterValid(List<AdData> list) {
        List<AdData> validList = new ArrayList<AdData>();
        for (AdData ad : list) {
            if (NetworkUtils.isExcluded(context, ad.url) || !ad.isValid()) {
                continue;
            }
            validList.add(ad);
        }
        return validList;
    }

    private void setCacheLimit(int limit) {
        // A requested limit of 0 or 15 becomes 10, while 4 stays 4.
        if (limit > 10 || limit <= 0) {
            cacheLimit = 10;
        } else {
            cacheLimit = limit;
        }
    }

    @Override
    public void refresh() {
        if (!isRefreshing && NetworkUtils.isNetworkAvailable(context)) {
            loadFailed = false;
            // Clearing first means getNativeAds returns an empty list until onSuccess stores the
            // new batch, and the list stays empty if the load fails.
            clear();
            // 定时器
            Message msg = uiHandler.obtainMessage();
            msg.what = 3;
            // uiHandler receives message 3 timeout ms later unless onSuccess removes it first, and
            // only logs channelCallback when it arrives.
            uiHandler.sendMessageDelayed(msg, timeout);

            AdRequestManager adLoader = AdRequestManager.getInstance(context);
            adLoader.loadAds(sid, 1, loadCallback, 10);
        }
    }

    /**
     * Returns every cached ad without removing it from this cache. Entries whose AdData has materialType
     * 2 are also passed to VideoAdReporter.report.
     */
    public List<NativeAd> getNativeAds() {
        List<NativeAd> ads = new ArrayList<NativeAd>();
        synchronized (adCache) {
            List<AdData> removeList = new ArrayList<AdData>();
            for (Map.Entry<AdData, NativeAd> entry : adCache.entrySet()) {
                AdData data = entry.getKey();
                NativeAd adData = entry.getValue();
                // Each call reports these video entries again, because entries stay in adCache.
                if (data != null && data.materialType == 2) {
                    removeList.add(data);
                }
                if (adData != null) {
                    ads.add(adData);
                }
            }
            if (removeList.size() > 0) {
                VideoAdReporter.getInstance(context).report(removeList);
            }
            return ads;
        }
    }

    @Override
    public int getValidCount() {
        synchronized (adCache) {
            // Also resynchronises cachedCount with the map after the receiver has removed entries.
            return cachedCount = adCache.size();
        }
    }

    @Override
    public int getCacheSize() {
        // Returns the clamped cacheLimit.
        return cacheLimit;
    }

    @Override
    public void setCacheSize(int cacheSize) {

    }

    @Override
    public void clear() {
        cachedCount = 0;
        synchronized (adCache) {
            adCache.clear();
        }
    }

    /**
     * Bound to the main looper, so message 3 is handled on the main thread whatever thread called
     * refresh.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 3: {
                    LogHelper.d("DownloadAdsManager", "mChannelCallBack: " + String.valueOf(channelCallback));
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public Object getAd() {
        // Returns the whole list as a new ArrayList, not a single ad.
        return getNativeAds();
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
     * it.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_notify_preparse_cache_result".equals(action)) {
                // Missing extras default to id -1 and parse result 0. For example, ad_id 42 with
                // parse_result_type 0 removes the entry whose id is 42, while type 1 keeps it.
                long adId = intent.getLongExtra("ad_id", -1);
                int parseResult = intent.getIntExtra("parse_result_type", 0);
                // 初筛后接口缓存逻辑清除
                synchronized (adCache) {
                    if (adCache.size() > 0) {
                        Set<AdData> set = adCache.keySet();
                        Iterator<AdData> iterator = set.iterator();
                        for (Iterator<AdData> it = iterator; it.hasNext(); ) {
                            AdData obj = it.next();
                            if (obj.id == adId && parseResult != 1) {
                                // Removing through the keySet iterator deletes the map entry
                                // without causing a ConcurrentModificationException during the
                                // loop.
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The receiver stays registered until this is called.
     */
    public void release() {
        unregisterResultReceiver();
    }


    private void registerResultReceiver() {
        // A registration failure is swallowed. The cache then simply receives no removals.
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.registerReceiver(resultReceiver, new IntentFilter("action_notify_preparse_cache_result"));
        } catch (Exception e) {
        }
    }

    private void unregisterResultReceiver() {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(resultReceiver);
        } catch (Exception e) {

        }
    }
}
