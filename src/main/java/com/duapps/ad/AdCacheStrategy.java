/*
 * Keeps an in-memory list of ad entries for one slot and tops it up through the request manager
 * whenever the number of valid entries whose package is not installed falls below the minimum
 * cache size. refresh computes the shortfall, posts a delayed timeout message on a main-looper
 * handler and starts a load. The load callback filters the results, appends them to the cache,
 * cancels the timeout and tells the channel callback whether the load succeeded or failed. pollAd
 * takes entries from the head until it finds a valid one, may trigger another refresh, reports the
 * outcome and wraps the entry in an AdDataNativeAd. isRefreshing, set in onStart and cleared in
 * onSuccess or onFail, stops refresh from overlapping loads.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.base.AdConfigManager;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdCacheStrategy extends AdStrategy {
    private static final String TAG = AdCacheStrategy.class.getSimpleName();
    /**
     * Single calls are locked by the synchronized wrapper, but multi-step work such as iterating
     * or removing until a valid entry is found locks the list itself.
     */
    private final List<AdData> adCache = Collections.synchronizedList(new LinkedList<AdData>());
    /**
     * Target count of valid entries; refresh requests the difference between this and
     * getValidCount.
     */
    private int minCacheSize;
    AdLoadCallback<AdModel> loadCallback = new AdLoadCallback<AdModel>() {
        @Override
        public void onStart() {
            LogHelper.i(TAG, "start load cache data--");
            // While this is true, refresh logs and returns, so only one load runs at a time.
            isRefreshing = true;
            refreshTriggered = true;//开始拉取广告数据
        }

        @Override
        public void onSuccess(int errCode, AdModel model) {
            isRefreshing = false;
            if (errCode == 200 && model != null) {
                // Entries whose package is already installed are dropped first, then the rest pass
                // through AdDataFilter; the list from the model itself is not modified.
                List<AdData> data = AdDataFilter.filter(context, filterInstalled(model.adList));
                synchronized (adCache) {
                    // An empty result after filtering counts as no fill: it is reported, the
                    // channel gets an error, the timeout is cancelled and the cache is left
                    // unchanged.
                    if (data.size() <= 0) {
                        StatsReporter.reportNoFill(context, sid);
                        LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                        if(channelCallback != null) {
                            channelCallback.loadAdError("cmbrand",channelInfo);
                            LogHelper.d(TAG,"mChannelCallBack: loadAdError ...");
                        }
                        timeoutHandler.removeMessages(3);
                        return;
                    }
                    adCache.addAll(data);
                    LogHelper.i(TAG, "store data into cache list -- list.size = " + adCache.size());
                }
                // A fill cancels the pending timeout, as an empty one does, so loadAdTimeout is
                // not reported after loadAdSuccess.
                timeoutHandler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                if(channelCallback != null) {
                    channelCallback.loadAdSuccess("cmbrand",channelInfo);
                    LogHelper.d(TAG,"mChannelCallBack: loadAdSuccess ...");
                }
            } else {
                LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                if(channelCallback != null) {
                    channelCallback.loadAdError("cmbrand",channelInfo);
                    LogHelper.d(TAG,"mChannelCallBack: loadAdError ...");
                }
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            LogHelper.i(TAG, "fail to get cache -" + errMsg);
            loadFailed = true;
            isRefreshing = false;
            LogHelper.d(TAG, "mChannelCallBack: " +  channelCallback);
            if(channelCallback != null) {
                channelCallback.loadAdError("cmbrand",channelInfo);
                LogHelper.d(TAG,"mChannelCallBack: loadAdError ...");
            }
        }

    };

    public AdCacheStrategy(Context context, int slotId, long timeout, int cacheSize) {
        super(context, slotId, timeout);
        this.minCacheSize = cacheSize;
    }

    /**
     * Builds a new list that keeps each entry whose pkgName is not installed on the device.
     */
    private List<AdData> filterInstalled(List<AdData> src) {
        List<AdData> list = new ArrayList<>();
        for (AdData data : src) {
            if (!NetworkUtils.isPackageInstalled(context, data.pkgName)) {
                list.add(data);
            }
        }
        return list;
    }


    @Override
    public void refresh() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "no net");
        } else {
            // getValidCount also removes stale and installed entries. Example: minCacheSize 3 with
            // 1 valid entry requests 2 ads; with 3 or more valid entries nothing is requested.
            int available = getValidCount();
            int reuqestNum = minCacheSize - available;
            if (reuqestNum > 0) {
                if (isRefreshing) {
                    LogHelper.d(TAG, "ad is refreshing!");
                } else {
                    // send timeout message if no ad load callback arrives in time
                    Message timeoutMessage = timeoutHandler.obtainMessage();
                    // Posted before loadAds so that a callback arriving within timeout
                    // milliseconds can remove it; otherwise the handler reports loadAdTimeout.
                    timeoutMessage.what = 3;
                    timeoutHandler.sendMessageDelayed(timeoutMessage, timeout);
                    AdRequestManager.getInstance(context).loadAds(Integer.valueOf(sid),
                            1,
                            loadCallback,
                            reuqestNum);
                }
            } else {
                LogHelper.d(TAG, " no need refresh");
            }
        }
    }


    @Override
    public void setCacheSize(int size) {
        // Negative sizes are ignored; the timeout is reloaded from config only when a size is
        // accepted.
        if (size >= 0) {
            minCacheSize = size;

            timeout = AdConfigManager.getInstance(context).getTimeout(sid);
        }
    }

    public NativeAd pollAd() {
        AdData data = null;
        synchronized (adCache) {
            // Null or invalid entries at the head are removed and discarded; the loop stops at the
            // first valid entry, leaving data null if none exists.
            while (adCache.size() > 0) {
                data = adCache.remove(0);
                if (data != null && data.isValid()) {
                    break;
                }
                data = null;
            }
        }
        LogHelper.d(TAG, " poll title-> " + ((data != null) ? data.title : "null"));
        // Runs after the removal, so the shortfall refresh computes includes the ad just taken.
        if (AdConfigManager.getInstance(context).shouldRefreshOnFetch()) {
            refresh();
        }
        if (data == null) {
            // cache is empty
            StatsReporter.reportPoll(context, "FAIL", sid);
            return null;
        } else {
            StatsReporter.reportPoll(context, "OK", sid);
            return new AdDataNativeAd(context, data, adListener);
        }
    }


    @Override
    public int getValidCount() {
        int count = 0;
        synchronized (adCache) {
            // Counting has a side effect: null, invalid and already-installed entries are removed
            // from the cache.
            Iterator<AdData> it = adCache.iterator();
            while (it.hasNext()) {
                AdData data = it.next();
                if (data != null && data.isValid()) {
                    if (NetworkUtils.isPackageInstalled(context, data.pkgName)) {
                        it.remove();
                    } else {
                        ++count;
                    }
                } else {
                    it.remove();
                }
            }
        }
        return count;
    }


    @Override
    public int getCacheSize() {
        return minCacheSize;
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

    /**
     * Runs on the main looper, so loadAdTimeout is delivered on the UI thread regardless of which
     * thread called refresh.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                    if(channelCallback != null) {
                        channelCallback.loadAdTimeout("cmbrand",channelInfo);
                        LogHelper.d(TAG,"mChannelCallBack: loadAdTimeout ...");
                    }
                default:
                    break;
            }
        }
    };
}
