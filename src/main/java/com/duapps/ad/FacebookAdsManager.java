/*
 * Wraps the Facebook SDK's NativeAdsManager to fill a list of up to adLimit ads for one sid.
 * refresh builds a new NativeAdsManager, empties the list, arms delayed message 3 and calls
 * loadAds. The listener either wraps each unique ad in a FacebookNativeAdWrapper and appends it
 * (onAdsLoaded) or flags failure (onAdError). Both paths cancel message 3, notify channelCallback
 * and send the elapsed time to StatsReporter. If neither arrives in time, handler reports
 * loadAdTimeout. getAd hands ads out one at a time and removes each, while getNativeAds returns a
 * copy without removing anything.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.stats.StatsReporter;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FacebookAdsManager extends AdStrategy {
    /**
     * Looked up once in the constructor from AdDataSource for this sid. Every NativeAdsManager
     * built by refresh uses it.
     */
    private String placementId;
    private int adLimit;
    /**
     * Already a synchronized list, but copy, count and take-first also hold its monitor, so none
     * of them interleaves with onAdsLoaded's appends.
     */
    private List<com.duapps.ad.entity.strategy.NativeAd> nativeAds =
            Collections.synchronizedList(new ArrayList<com.duapps.ad.entity.strategy.NativeAd>());
    /**
     * Used only in log lines. It grows by one per refresh and by one per ad that arrives.
     */
    private int refreshCount;
    private long requestStartTime;
    /**
     * Replaced by each refresh. The listener reads this field, so it reads from whichever manager
     * refresh created last.
     */
    NativeAdsManager nativeAdsManager;

    public FacebookAdsManager(Context context, int sid, long timeout, int
            cacheSize) {
        this(context, sid, timeout, cacheSize, null);
    }

    public FacebookAdsManager(Context context, int sid, long timeout, int cacheSize, DuAdDataCallBack listener) {
        super(context, sid, timeout);
        adListener = listener;
        setAdLimit(cacheSize);
        placementId = AdDataSource.getInstance(this.context).getPlacementId(sid);
        adType = 1;
    }

    private void setAdLimit(int cacheSize) {
        // A requested limit of 0 or 15 becomes 10, while 3 stays 3. The limit is also the count
        // passed to NativeAdsManager.
        if (cacheSize > 10 || cacheSize <= 0) {
            adLimit = 10;
        } else {
            adLimit = cacheSize;
        }
    }

    @Override
    public void refresh() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d("FacebookAdsMananger", "no net");
            return;
        }
        // A refresh while one is loading leaves that load's manager in place: the listener reads
        // the nativeAdsManager field.
        if (isRefreshing) {
            return;
        }
        nativeAdsManager = new NativeAdsManager(context, placementId, adLimit);
        nativeAdsManager.setListener(listener);
        LogHelper.d("FacebookAdsMananger", "sid:" + sid + "--> pid_fb1:" + placementId + ", in native list");

        refreshCount++;
        LogHelper.d("FacebookAdsMananger", "refresh in FB :" + refreshCount);

        loadFailed = false;
        // The starting point for the elapsed times that both listener paths report. For example,
        // an answer 1500 ms later reports 1500.
        requestStartTime = SystemClock.elapsedRealtime();
        // Ads from the previous load are dropped here, so getAd returns null until onAdsLoaded
        // appends the new ones.
        clear();
        final Message msg = handler.obtainMessage();
        msg.what = 3;
        // Armed before loadAds. Either listener callback removes it, otherwise handler fires
        // loadAdTimeout after timeout ms.
        handler.sendMessageDelayed(msg, timeout);
        nativeAdsManager.loadAds();
        // Set only after loadAds has been called. Both listener callbacks clear it.
        isRefreshing = true;
    }

    public List<com.duapps.ad.entity.strategy.NativeAd> getNativeAds() {
        List<com.duapps.ad.entity.strategy.NativeAd> list = new ArrayList<com.duapps.ad.entity.strategy.NativeAd>();
        // The copy lets callers iterate without holding the lock. Entries stay in the cache.
        synchronized (nativeAds) {
            list.addAll(nativeAds);
            return list;
        }
    }

    @Override
    public int getValidCount() {
        int count = 0;
        synchronized (nativeAds) {
            // Counts only non-null entries.
            if (nativeAds != null && nativeAds.size() > 0) {
                for (com.duapps.ad.entity.strategy.NativeAd ad : nativeAds) {
                    if (ad == null) {
                        continue;
                    }
                    ++count;
                }
            }
        }
        return count;
    }

    @Override
    public int getCacheSize() {
        return adLimit;
    }

    @Override
    public void setCacheSize(int cacheSize) {

    }

    @Override
    public void clear() {
        synchronized (nativeAds) {
            nativeAds.clear();
        }
    }

    /** Hands out the first loaded ad once: it leaves the cache. */
    @Override
    public Object getAd() {
        synchronized (nativeAds) {
            return nativeAds.isEmpty() ? null : nativeAds.remove(0);
        }
    }

    private NativeAdsManager.Listener listener = new NativeAdsManager.Listener() {
        FacebookNativeAdWrapper currentAdWrapper = null;

        @Override
        public void onAdsLoaded() {
            // nextNativeAd is called exactly as many times as the manager reports unique ads.
            int uniqueNativeAdCount = nativeAdsManager.getUniqueNativeAdCount();
            // A HashSet is used, so ads enter nativeAds in the set's iteration order, not in the
            // SDK's order.
            HashSet<com.duapps.ad.entity.strategy.NativeAd> nativeAdsSet =
                    new HashSet<com.duapps.ad.entity.strategy.NativeAd>(uniqueNativeAdCount);
            for (int i = 0; i < uniqueNativeAdCount; i++) {
                NativeAd ad = nativeAdsManager.nextNativeAd();
                currentAdWrapper = new FacebookNativeAdWrapper(ad, context, placementId, sid);
                nativeAdsSet.add(currentAdWrapper);
            }

            synchronized (nativeAds) {
                for (com.duapps.ad.entity.strategy.NativeAd ad : nativeAdsSet) {
                    if (ad != null) {
                        nativeAds.add(ad);
                        refreshCount++;
                        LogHelper.d("FacebookAdsMananger", ad.getAdTitle() + "  has arrival.");
                    }
                }
            }
            // hasAds is true when any ad is cached, including ads that were already there.
            hasAds = nativeAds.size() == 0 ? false : true;
            isRefreshing = false;
            // Cancels the timeout, as onAdError does.
            handler.removeMessages(3);
            LogHelper.d("FacebookAdsMananger", "mChannelCallBack: " + String.valueOf(channelCallback));
            if (channelCallback != null) {
                channelCallback.loadAdSuccess("facebook", channelInfo);
                LogHelper.d("FacebookAdsMananger", "mChannelCallBack: loadAdSuccess ...");
            }
            // Reports status 200 with the time since refresh.
            StatsReporter.reportFbLoadResult(context, 200, SystemClock.elapsedRealtime() - requestStartTime, sid);
            LogHelper.d("FacebookAdsMananger", "FB on ads loaded:" + refreshCount);
        }

        @Override
        public void onAdError(com.facebook.ads.AdError adError) {
            // The list is left as refresh emptied it. Only the flags change.
            hasAds = false;
            loadFailed = true;
            isRefreshing = false;
            handler.removeMessages(3);
            LogHelper.d("FacebookAdsMananger", "mChannelCallBack: " + String.valueOf(channelCallback));
            if (channelCallback != null) {
                channelCallback.loadAdError("facebook", channelInfo);
                LogHelper.d("FacebookAdsMananger", "mChannelCallBack: loadAdError ...");
            }
            // Reports the SDK's error code with the time since refresh.
            StatsReporter.reportFbLoadResult(context, adError.getErrorCode(),
                    SystemClock.elapsedRealtime() - requestStartTime, sid);
        }

    };

    /**
     * Bound to the main looper, so timeout callbacks to channelCallback run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Posted by refresh after the timeout delay. It reports the timeout unless the
                // load's answer removed it first.
                case 3: {
                    LogHelper.d("FacebookAdsMananger", "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("facebook", channelInfo);
                        LogHelper.d("FacebookAdsMananger", "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

}
