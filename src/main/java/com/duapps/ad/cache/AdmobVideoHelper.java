/*
 * Wraps the single AdMob rewarded-video object shared by the whole process and fans its callbacks
 * out to per-slot listeners. init creates that object on the main thread and attaches
 * dispatchListener. Until then, loadAd and play do nothing and isLoaded returns false; each of
 * them hops to the main looper when called from another thread. Callers register one listener per
 * sid through registerListener. Load results go round-robin across the registered listeners, while
 * playback callbacks go to the listener of the sid passed to the latest play call. playingSid,
 * rotation and the listener collections are static state shared by all slots.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.DuVideoAdSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdmobVideoHelper {
    /**
     * Null until init has run on the main thread; every other method checks it and skips its work
     * while it is null.
     */
    private static RewardedVideoAd rewardedAd;
    /**
     * Set by play and read by pickListener; 0 means no play has happened yet, which makes playback
     * callbacks fall back to round-robin.
     */
    private static int playingSid;
    /**
     * Posts work to the main looper, where the rewarded-video object is created and driven.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Monitor used by isLoaded to hand loadedFlag from the main thread back to a waiting caller.
     */
    private static final Object lock = new Object();
    static boolean loadedFlag;
    /**
     * One listener per sid; a second registration for the same sid replaces the first.
     */
    private static SparseArray<RewardedVideoAdListener> listeners = new SparseArray<RewardedVideoAdListener>();
    /**
     * Snapshot of the values in listeners, rebuilt on every registration so pickListener can index
     * it by position; its own monitor guards both collections.
     */
    private static final List<RewardedVideoAdListener> listenerList = new ArrayList<RewardedVideoAdListener>();

    private static final String TAG = AdmobVideoHelper.class.getSimpleName();

    /**
     * 播放视频
     */
    public static void play(int sid) {
        if (rewardedAd != null) {
            AdmobVideoHelper.playingSid = sid;
            AdLog.printDebug("playing sid: " + playingSid);
            // show runs directly on the main thread and is posted there from any other thread;
            // playingSid is set first, so callbacks from this show route to the new sid.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                rewardedAd.show();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.show();
                    }
                });
            }
        }
    }

    static void registerListener(int sid, final RewardedVideoAdListener admobListener) {
        synchronized (listenerList) {
            listeners.put(sid, admobListener);
            // Rebuilding the whole list keeps its order in step with the SparseArray's sorted
            // keys, e.g. registering sid 7 and then sid 3 yields [listener of 3, listener of 7].
            listenerList.clear();
            for (int i = 0; i < listeners.size(); i++) {
                listenerList.add(listeners.get(listeners.keyAt(i)));
            }
        }

    }

    /**
     * 初始化
     */
    public static void init(final Context context) {
        // Only a call made while rewardedAd is null creates it; off the main thread the creation
        // is posted, so rewardedAd may still be null right after this returns.
        if (rewardedAd == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                // Every SDK callback enters through dispatchListener, which picks the slot
                // listener to forward to.
                rewardedAd.setRewardedVideoAdListener(dispatchListener);
                new StringBuilder("initAdmob: ").append(rewardedAd);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                        rewardedAd.setRewardedVideoAdListener(dispatchListener);
                        new StringBuilder("initAdmob: ").append(rewardedAd);
                    }
                });
            }
        }
    }


    public static void loadAd(final String adUnitId, int sid) {
        if (rewardedAd != null) {
            final AdRequest.Builder builder = new AdRequest.Builder();
            try {
                //尝试设置全局测试设备
                String admobTestDeviceId = DuVideoAdSDK.getAdmobTestDeviceId();
                // A test device id from the video SDK takes priority; the reflective lookup is
                // tried only when that id is empty and debug mode is on, and any failure in either
                // path is swallowed so the load still proceeds.
                if (!TextUtils.isEmpty(admobTestDeviceId)) {
                    builder.addTestDevice(admobTestDeviceId);
                    AdLog.printDebug("your admobTestDeviceId is successfully set to " + admobTestDeviceId);
                } else {
                    if (DuVideoAdSDK.debugMode) {
                        Method getAdmobTestDeviceId = DuAdNetwork.class.getMethod("getAdmobTestDeviceId");
                        admobTestDeviceId = (String) getAdmobTestDeviceId.invoke(null);
                        if (!TextUtils.isEmpty(admobTestDeviceId)) {
                            builder.addTestDevice(admobTestDeviceId);
                            AdLog.printDebug("your admobTestDeviceId is successfully set to " + admobTestDeviceId);
                        }
                    }
                }
            } catch (Throwable e) {
                //设置测试设备失败时忽略
            }

            AdLog.debug(TAG, sid + " ->load Admob ");
            // The request is built on the calling thread, but loadAd itself always runs on the
            // main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                rewardedAd.loadAd(adUnitId, builder.build());
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd(adUnitId, builder.build());
                    }
                });
            }
        }
    }

    /**
     * Returns false when not initialised or when the cross-thread wait throws.
     */
    public static boolean isLoaded() {
        if (rewardedAd != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return rewardedAd.isLoaded();
            } else {
                try {
                    // The lock is taken before posting, so the main-thread runnable, which also
                    // needs it, cannot set loadedFlag and notify until this thread is inside wait,
                    // which releases the lock; without that ordering the notify could come first
                    // and the caller would wait with nobody left to wake it.
                    synchronized (lock) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    loadedFlag = rewardedAd.isLoaded();
                                    new StringBuilder("lock isLoaded: ").append(loadedFlag);
                                    lock.notifyAll();
                                }
                            }
                        });
                        // Blocks the caller until the main thread has run isLoaded, however long
                        // the main looper takes to get to it.
                        lock.wait();
                        new StringBuilder("unlock isLoaded: ").append(loadedFlag);
                        return loadedFlag;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    /**
     * Round-robin counter, incremented before use, so with three listeners the picks run index 1,
     * 2, 0, 1 and so on.
     */
    private static int rotation = 0;

    private static RewardedVideoAdListener pickListener(boolean rand) {
        synchronized (listenerList) {
            if (listeners.size() == 0) {
                return null;
            }
        }
        // Playback callbacks use the playing sid's listener and rotate only while no play has set
        // a sid.
        if (rand || playingSid == 0) {
            //在已注册的监听器间轮流分发
            rotation++;
            synchronized (listenerList) {

                return listenerList.get(rotation % listenerList.size());
            }
        } else {
            synchronized (listenerList) {
                // May return null when playingSid has no registered listener; callers then drop
                // the callback.
                return listeners.get(playingSid);
            }
        }
    }

    /**
     * Single listener attached to the shared SDK object; each callback picks a target with
     * pickListener and ignores the event when none is found.
     */
    private static RewardedVideoAdListener dispatchListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewarded(rewardItem);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.printDebug("Admob onRewardedVideoAdClosed:");
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            AdLog.printDebug("Admob onRewardedVideoAdFailedToLoad:" + errorCode);
            // Load failures and successes pass rand=true, so they always rotate across registered
            // listeners instead of following playingSid.
            RewardedVideoAdListener ln = pickListener(true);
            if (ln != null) {
                ln.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            RewardedVideoAdListener ln = pickListener(true);
            AdLog.printDebug("Admob onRewardedVideoAdLoaded " + listeners.size() + ", " + ln);
            if (ln != null) {
                ln.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            RewardedVideoAdListener ln = pickListener(false);
            if (ln != null) {
                ln.onRewardedVideoCompleted();
            }
        }

    };
}
