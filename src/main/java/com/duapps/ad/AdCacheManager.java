/*
 * Loads one page of ad data for a sid through AdRequestManager and keeps the usable entries as
 * AdDataNativeAd objects in a shared list. An entry is usable when its package is not installed
 * and AdDataFilter keeps it. The load callback sets the loading and loaded flags, then posts
 * success or failure to the listener on the main thread. A local broadcast about pre-parse cache
 * results can later remove entries by ad id. countAvailable, takeAds, the load callback and the
 * receiver all lock the list itself, and release() undoes the receiver registration done in the
 * constructor.
 */
package com.duapps.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.AdRequestManager;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdCacheManager {

    private AdModel model;

    /**
     * Holds the loaded ads and also serves as the lock that guards them.
     */
    private List<NativeAd> ads = new ArrayList<NativeAd>();

    private Context context;

    private boolean loading;

    /**
     * Set to false when loadAds starts and to true when any response reaches onSuccess, including
     * one that is later treated as a failure.
     */
    private boolean loaded;

    private int sid;

    private Handler handler;

    private AdCacheListener listener;

    public AdCacheManager(int sid, Context context, AdCacheListener listener) {
        this(sid, context, listener, 20);
    }

    public AdCacheManager(int sid, Context context, AdCacheListener listener, int size) {
        this.sid = sid;
        this.context = context;
        this.listener = listener;
        // Bound to the main looper, so listener callbacks run on the UI thread even when the load
        // callback arrives on another thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Registered for the lifetime of this object; release() must be called to unregister it.
        registerCacheReceiver();
    }

    /**
     * Keeps only entries whose package is not installed on the device, preserving their order; an
     * empty input gives an empty list.
     */
    private List<AdData> filterValid(List<AdData> ads) {
        List<AdData> rs = new ArrayList<AdData>();
        for (AdData data : ads) {
            if (!NetworkUtils.isPackageInstalled(context, data.pkgName)) {
                rs.add(data);
            }
        }
        return rs;
    }

    /**
     * A registration failure is swallowed, so construction still succeeds but cache-result
     * broadcasts are never seen.
     */
    private void registerCacheReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    cacheReceiver,
                    new IntentFilter("action_notify_preparse_cache_result"));
        } catch (Exception e) {
        }
    }

    private void unregisterCacheReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The installed check runs at call time, so an app installed after loading lowers the count
     * while its entry stays in the list.
     */
    public int countAvailable() {
        synchronized (ads) {
            int c = 0;
            for (NativeAd ad : ads) {
                // Every entry's real data is cast to AdData; a different NativeAd implementation
                // here would throw ClassCastException.
                String aId = ((AdData) ad.getRealData()).pkgName;
                if (!NetworkUtils.isPackageInstalled(context, aId)) {
                    c++;
                }
            }
            return c;
        }
    }


    /**
     * The old entries are dropped before the request is sent, so they are gone even if this load
     * later fails.
     */
    public void loadAds(int count) {
        this.loaded = false;
        this.ads.clear();
        AdRequestManager.getInstance(context.getApplicationContext()).loadAds(sid, count, loadCallback, 20);
    }

    AdLoadCallback<AdModel> loadCallback = new AdLoadCallback<AdModel>() {
        @Override
        public void onStart() {
            loading = true;
        }

        @Override
        public void onSuccess(int errCode, AdModel model) {
            loaded = true;
            loading = false;
            // Only status 200 with a non-null model counts as success.
            if (errCode == 200 && model != null) {
                AdCacheManager.this.model = model;
                // Two filters run in order: installed packages are removed first, then
                // AdDataFilter applies its own rules to what is left.
                List<AdData> dataList = AdDataFilter.filter(context, filterValid(model.adList));
                synchronized (ads) {
                    // When nothing survives filtering, the empty result is reported and failure is
                    // posted; the list is not rebuilt and keeps whatever it held.
                    if (dataList.size() <= 0) {
                        StatsReporter.reportEmptyAdList(context, sid);
                        //失败回调
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onLoadFailed();
                                }
                            }
                        });
                        return;
                    }

                    // The list is replaced as a whole rather than appended to, so it holds exactly
                    // this response's surviving entries.
                    ads.clear();
                    for (AdData adData : dataList) {
                        NativeAd ad = new AdDataNativeAd(context, adData, null);
                        ads.add(ad);
                    }
                }

                //成功回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // countAvailable runs here on the main thread and takes the list lock
                            // again.
                            LogHelper.d("DownloadAdsManager2", "Download ads poll data... , size:" + countAvailable());
                            listener.onAdsLoaded();
                        }
                    }
                });
            } else {
                // Another status, or no model, is a failed load.
                onFail(errCode, null);
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            loading = false;
            //失败回调
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
            });
        }
    };

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns a new list of the entries whose real data is non-null; the entries are not removed
     * from the cache. Entries with materialType 2 are collected and passed to VideoAdReporter in a
     * single call.
     */
    public List<NativeAd> takeAds() {
        List<NativeAd> resultAds = new ArrayList<NativeAd>();
        synchronized (ads) {
            List<AdData> binaryVideoList = new ArrayList<AdData>();
            for (NativeAd ad : ads) {
                AdData data = (AdData) ad.getRealData();
                if (data != null && data.materialType == 2) {
                    binaryVideoList.add(data);
                }

                if (data != null) {
                    resultAds.add(ad);
                }
            }
            if (binaryVideoList.size() > 0) {
                VideoAdReporter.getInstance(context).report(binaryVideoList);
            }

            return resultAds;
        }
    }

    /**
     * Returns true before any load. Example: total 45 and pageSize 20 give 2 full pages plus a
     * remainder, so pages is 3; pageIndex 2 gives 3 > 3 false, so the result is true, and
     * pageIndex 3 gives false. A non-positive total and a zero pageSize are both treated as 1.
     */
    public boolean hasMoreAds() {
        if (model != null) {
            int total = model.total <= 0 ? 1 : model.total;
            int size = model.pageSize == 0 ? 1 : model.pageSize;

            int pages = total / size;
            if (total % size != 0) {
                pages = pages + 1;
            }

            if (model.pageIndex + 1 > pages) {
                return false;
            }

        }
        return true;
    }

    /**
     * Dropping the listener first means callbacks posted after this point find null and do
     * nothing.
     */
    public void release() {
        this.listener = null;
        this.ads.clear();
        unregisterCacheReceiver();
    }

    /**
     * 监听LocalBroadcastManager相关事件
     */
    private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras default to id -1 and type 0 when absent.
            if ("action_notify_preparse_cache_result".equals(intent.getAction())) {
                long id = intent.getLongExtra("ad_id", -1);
                int type = intent.getIntExtra("parse_result_type", 0);
                synchronized (ads) {
                    if (ads != null && ads.size() > 0) {
                        // Removal goes through the iterator so the list can shrink during the
                        // walk; every entry with the matching id is removed unless the result type
                        // is 1.
                        Iterator<NativeAd> it = ads.iterator();
                        while (it.hasNext()) {
                            AdData data = (AdData) it.next().getRealData();
                            if (data.id == id && type != 1) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    };

}
