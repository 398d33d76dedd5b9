/*
 * Fetches one ad for a slot through an AdCacheManager. load hands out a cached ad at once, or
 * posts message 100 to a background HandlerThread. On that thread waitForAd polls every 10 ms
 * until the cache has an ad, the slot's load timeout passes, the cache reports a load failure, or
 * destroy is called. Results pass through the inner listener, which delivers them to callback on
 * the main thread.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.base.AdCacheManager;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.strategy.NativeAdListener;
import com.duapps.ad.entity.strategy.StrategyConstants;

/**
 * du ad loaded 获取广告数据的代理，内部封装了加载广告这里部分逻辑
 */
public class DuAdLoader implements Handler.Callback,IDuAdController {
    private HandlerThread handlerThread;
    private Handler handler;
    private static final String TAG = DuAdLoader.class.getSimpleName();
    private Context context;
    AdCacheManager adCache;
    /**
     * Volatile because destroy writes it on the caller's thread while waitForAd reads it in its
     * loop on the background thread.
     */
    private volatile boolean destroyed;
    private int slotId;//槽位id
    /**
     * May be null; results are then not delivered.
     */
    DuAdDataCallBack callback;

    public DuAdLoader(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
        initLoader();
    }

    private void initLoader() {
        adCache = new AdCacheManager(context, slotId, -1L);
        // Dedicated background thread, because waitForAd blocks its looper for the whole polling
        // period.
        handlerThread = new HandlerThread("adRequest", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public void load() {
        // When offline, the error is reported without touching the cache.
        if(!NetworkUtils.isNetworkAvailable(context)) {
            listener.onAdError(StrategyConstants.LOADER_STRATEGY, AdError.NETWORK_ERROR);
        }else {
            // Cleared so that a loader destroyed earlier can poll again.
            destroyed = false;
            int size = adCache.getValidCount();
            if(size == 0) {
                //如果当前为0触发一次广告数据拉取
                //这里采用轮询的模式进行广告返回
                adCache.refreshTriggered = false;
                adCache.loadFailed = false;
                handler.sendEmptyMessage(100);
            }else if(size > 0) {
                // If fetchAd returns null here, no callback is made for this load.
                NativeAd ad = adCache.fetchAd();
                if(ad != null) {
                    listener.onAdLoaded(ad);
                }
            }
        }
    }


    @Override
    public void setPriority(String[] priority) {
    }

    @Override
    public void destroy() {
        // Set first so a running waitForAd loop exits at its next check.
        destroyed = true;
        if(adCache != null) {
            adCache.destroy();
        }
    }

    @Override
    public void fill() {
        if(adCache != null) {
            adCache.refresh();
        }
    }

    @Override
    public void clearCache() {
        if(adCache != null) {
            adCache.clearCache();
        }
    }

    private NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onAdLoaded(final NativeAd ad) {

            // On the main thread the callback runs directly; otherwise it is posted there.
            if(AdmobChannel.isMainThread()){
                if(callback != null) {
                    callback.onAdLoaded(ad);
                }
            }else{
                AdmobChannel.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.onAdLoaded(ad);
                        }else{
                            // In the posted case an ad with no callback to receive it is
                            // destroyed.
                            ad.destroy();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdClick(AdStrategy adStrategy) {
            AdmobChannel.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onAdClick();
                    }
                }
            });
        }

        @Override
        public void onAdError(AdStrategy adStrategy, final AdError adError) {
            // Only errors tagged with the loader strategy are forwarded; all others are dropped.
            if(StrategyConstants.LOADER_STRATEGY.equals(adStrategy)){
                if(AdmobChannel.isMainThread()){
                    if(callback != null) {
                        callback.onAdError(adError);
                    }
                }else{
                    AdmobChannel.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                callback.onAdError(adError);
                            }
                        }
                    });
                }
            }
        }
    };
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: // 轮询获取广告
                // Removing queued duplicates means repeated load calls lead to a single polling
                // loop.
                handler.removeMessages(100);
                waitForAd();
                break;
        }
        return false;
    }

    /**
     * 轮询获取广告数据，直到拿到广告、超时、出错或被销毁
     */
    private void waitForAd() {
        long refreshTime = SystemClock.elapsedRealtime();
        NativeAd ad;
        while (!destroyed) {
            SystemClock.sleep(10);
            long ttl = SystemClock.elapsedRealtime() - refreshTime;
            // The timeout is read from config on every pass, in milliseconds of elapsed realtime
            // since polling began.
            if(ttl > AdConfigManager.getInstance(context).getLoadTimeout(slotId)) {
                listener.onAdError(StrategyConstants.LOADER_STRATEGY, AdError.TIME_OUT_ERROR);
                break;
            }else if(adCache.loadFailed){
                listener.onAdError(StrategyConstants.LOADER_STRATEGY, AdError.TIME_OUT_ERROR);
                break;
            }
            LogHelper.d(TAG, "validCount:"+adCache.getValidCount() + ",ttl-->"+ttl);
            if (adCache.getValidCount() > 0) {
                ad = adCache.fetchAd();
                if (ad != null) {
                    listener.onAdLoaded(ad);
                    LogHelper.d(TAG, "onAdLoaded in load method");
                    break;
                }
            } else {
                // A refresh is requested only when none is running and none has been triggered
                // since load reset the flag.
                if (!adCache.refreshing && !adCache.refreshTriggered) {
                    adCache.refresh();
                    LogHelper.d(TAG, "mDlManager is refreshing!");
                }
            }
        }
    }

}
