/*
 * Process-wide coordinator for rewarded-video loading. It creates and starts per-slot channel
 * loaders, owns one VideoAdCache per slot and turns CacheMessage events into calls on that slot's
 * VideoCacheListener. Two background HandlerThreads split the work: vcMgr-m runs handleMessage for
 * start (1), end (2), ad arrival (3), error (4) and has-ad (256) messages, and vcMgr-r runs
 * readyCallback for retry (11) messages. Setup goes init, then createChannels, then loadChannels:
 * createChannels returns 0 without a context, and loadChannels only starts loaders that already
 * exist. Messages for a slot with no registered listener are dropped.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存管理器
 */
public class VideoCacheManager extends Observable implements Handler.Callback {

    /**
     * Main Handler, 在 vcMgr-m 线程中运行的handler
     */
    final Handler mainHandler;

    /**
     * Receive Handler, 在子线程中运行的handler
     */
    public final Handler receiveHandler;

    /**
     * 不同广告位对应的缓存管理器
     */
    public final SparseArray<VideoAdCache> caches;

    /**
     * 各种channel的广告请求器
     */
    public Map<String, AbstractAdLoader<AdLoadListener>> channels;


    /**
     * Application context stored by init; createChannels creates nothing while it is null.
     */
    public Context context;
    /**
     * 记录当前流程正在收片的sid
     */
    public SparseArray<String> playingSids;

    private static VideoCacheManager instance;
    /**
     * One listener per sid; registering again for a sid replaces the previous one, and null
     * listeners are ignored.
     */
    private SparseArray<VideoCacheListener> listeners;
    public static final String TAG = VideoCacheManager.class.getSimpleName();

    private VideoCacheManager() {
        playingSids = new SparseArray<String>();
        channels = new ConcurrentHashMap<String, AbstractAdLoader<AdLoadListener>>();
        listeners = new SparseArray<VideoCacheListener>();
        HandlerThread main = new HandlerThread("vcMgr-m", Process.THREAD_PRIORITY_BACKGROUND);
        HandlerThread receive = new HandlerThread("vcMgr-r", Process.THREAD_PRIORITY_BACKGROUND);
        // Both threads must be started before their loopers are requested, because
        // HandlerThread.getLooper returns null for a thread that is not running.
        main.start();
        receive.start();
        mainHandler = new Handler(main.getLooper(), this);
        caches = new SparseArray<VideoAdCache>();
        receiveHandler = new Handler(receive.getLooper(), readyCallback);
    }

    /**
     * 获取该类的单例，双重检查 可以避免创建多个单例对象
     */
    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将广告位和渠道信息连接起来生成一个唯一的key
     */
    public static String channelKey(int sid, String channel) {
        // E.g. sid 5 and channel "unity" give "unity:5", the key format of the channels map.
        return channel + ":" + sid;
    }

    /**
     * 判断当前sid是否在播放
     */
    private boolean isPlaying(int sid) {
        // A sid counts as playing from message 1 until message 2.
        return playingSids.get(sid) != null;
    }

    // 上报指定广告位渠道的缓存已清空
    private static void reportCacheClear(int sid, String channel) {
        // Only called by clearInvalid once the channel's queue is confirmed empty.
        NetworkEventHub.instance.notifyObservers(sid + 241, channel, sid);
    }

    /**
     * 获取指定广告位和渠道对用的缓存广告数量
     */
    public final int getCachedCount(int sid, String channel) {
        // Creates the slot's cache on first use, so asking about an unknown sid returns 0 rather
        // than failing.
        VideoAdCache cache = getAdCache(sid);
        LinkedList<AdLoadListener> linkedList = cache.channelQueues.get(channel);
        if (linkedList != null && !linkedList.isEmpty()) {
            return linkedList.size();
        }
        return 0;
    }

    /**
     * 初始化各个展示出来的渠道，在创建渠道的同时也会依次设置他们的
     * 开始收片时间
     */
    public final long createChannels(int sid, List<String> useChannels) {
        long currentT = 0;
        //判断是否有渠道可用
        if (context == null || useChannels == null || useChannels.size() == 0 || channels == null) {
            // With no context or no channels, nothing is created and 0 is returned.
            return currentT;
        }
        int index = 0;
        for (int i = 0, size = useChannels.size(); i < size; ++i) {
            String channel = useChannels.get(i);
            new StringBuilder("Create video channel:").append(channel).append(",wt:2000");
            AdConfig.isLogEnabled();
            String key = channelKey(sid, channel);
            AbstractAdLoader<AdLoadListener> loader = channels.get(key);
            // Loaders are reused per channel:sid key, so a repeat call for the same slot keeps
            // existing loaders but still resets their start times and indexes.
            if (loader == null) {
                loader = ChannelFactory.createChannel(sid, channel, context);
                if (loader != null) {
                    channels.put(key, loader);
                }
            }
            //设置开始时间，为了区分开始播放时间，需要在渠道创建的时候设置开始播放时间
            if (loader != null) {
                // Each created loader takes the next 2000 ms slot: three loaders get startTime 0,
                // 2000 and 4000 and the method returns 6000; a channel whose loader could not be
                // made takes no slot and no index.
                currentT += 2000L;
                loader.startTime = currentT - 2000L;
                new StringBuilder("channel:").append(channel).append("startTime:").append(loader.startTime);
                AdConfig.isLogEnabled();
                loader.index = index;
                index++;
            }
        }
        return currentT;
    }

    /**
     * 在 vcMgr-r 线程中处理重试消息的回调
     */
    private Handler.Callback readyCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Drops any other retry message still queued, for every sid, so a burst of
                    // retries leads to one pass.
                    receiveHandler.removeMessages(11);
                    CacheMessage obj = (CacheMessage) msg.obj;
                    List<String> channels = (List<String>) obj.data;
                    int sid = obj.sid;
                    AbstractAdLoader<AdLoadListener> loader;
                    for (String channel : channels) {
                        // Only channels that already have a loader for this sid are retried; the
                        // rest are skipped.
                        loader = VideoCacheManager.this.channels.get(channelKey(sid, channel));
                        if (loader != null) {
                            loader.onRetry();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 从缓存队列中取出广告请求
     */
    public final AdLoadListener pollAd(int sid, List<String> channels) {
        // Delegates to the slot cache, creating an empty one first for a new sid.
        return getAdCache(sid).pollAd(channels);
    }

    /**
     * 直接读取缓存中的广告
     */
    public final AdLoadListener peekAd(int sid, List<String> channels) {
        return getAdCache(sid).peekAd(channels);
    }

    /**
     * 根据广告位ID获取对应的广告缓存池，通过AdCache来为每个广告位分配缓存空间
     */
    public final VideoAdCache getAdCache(int sid) {
        // Lazily creates one cache per sid, each posting its has-ad notices to mainHandler so they
        // come back to handleMessage.
        VideoAdCache adCache = caches.get(sid);
        if (adCache == null) {
            adCache = new VideoAdCache(sid, mainHandler);
            caches.put(sid, adCache);
        }
        return adCache;
    }

    /**
     * 注册广告拉取器到指定广告位
     */
    public final void registerListener(int sid, VideoCacheListener listener) {
        if (listener != null) {
            AdLog.debug(TAG, sid + " regis listener " + listener);
            listeners.put(sid, listener);
        }
    }

    /**
     * 清理指定广告位指定渠道下的无效广告
     */
    public final void clearInvalid(int sid, String channel) {

        VideoAdCache adCache = getAdCache(sid);
        // The clear event is reported only when the channel's queue ends up empty; remaining ads
        // or an exception report nothing.
        if (adCache.clearInvalidAds(channel)) {
            reportCacheClear(sid, channel);
        }
    }

    /**
     * 为指定广告位已创建的渠道加载配置并初始化
     */
    public final void loadChannels(int sid, List<String> channels) {
        for (String channel : channels) {
            AbstractAdLoader<AdLoadListener> loader = this.channels.get(channelKey(sid, channel));
            if (loader != null) {
                // The config depends only on sid, so every channel of a slot is initialised from
                // the same settings, parsed again for each loader.
                ChannelConfig channelConfig = ChannelConfig.loadConfig(sid);
                loader.init(context, channelConfig);
                // Each channel starts at the time createChannels gave it.
                loader.scheduleLoad(loader.startTime);

            }
        }
    }

    public final void init(Context context) {
        // Only the first context is kept, as its application context; later calls have no effect.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // Every message on this thread must carry a CacheMessage; one with a null obj is ignored.
        CacheMessage message = (CacheMessage) msg.obj;
        if (message == null) {
            return false;
        }
        String channel = message.channel;
        int sid = message.sid;
        VideoAdCache adCache = getAdCache(sid);
        VideoCacheListener listener;
        final Object data = message.data;
        listener = listeners.get(sid);

        if (listener == null) {
            return false;
        }
        switch (what) {
            case 1:
                // Records which channel is playing for the sid; while it is set, has-ad and error
                // notices for that slot are suppressed.
                playingSids.put(sid, channel);
                listener.onStart();
                break;
            case 2: {
                // The playing mark is cleared before onEnd, so a has-ad notice posted by the
                // pruning below reaches the listener.
                playingSids.remove(sid);
                AdResult result = (AdResult) data;
                listener.onEnd(result);
                AdLog.printDebug("AD_END-sent： " + sid + "，" + result);
                //播放完毕，清理本地缓存
                adCache.removeInvalidAds(true);
                break;
            }
            case 3: {
                AdLoadListener temp = (AdLoadListener) data;
                if (temp == null || listener == null) {
                    break;
                }
                AdLog.debug(VideoAdCache.TAG, adCache.adSlot + "-> new add arrive in VideoAdCache, channel: " + temp.getName());
                // The ad is queued under its own getName value, not under the message's channel
                // field.
                String tempKey = temp.getName();
                LinkedList<AdLoadListener> cacheQueue = adCache.channelQueues.get(tempKey);
                if (null == cacheQueue) {
                    cacheQueue = new LinkedList<AdLoadListener>();
                    adCache.channelQueues.put(tempKey, cacheQueue);
                }
                synchronized (cacheQueue) {
                    //添加广告到队列中
                    cacheQueue.add(temp);
                }
                adCache.totalCount++;
                // Only while the slot's count is 2 or less does an arrival trigger a has-ad
                // notice; e.g. a third arrival with totalCount 3 stays silent until polls or
                // pruning bring the count back down.
                if (adCache.totalCount <= 2) {
                    //直接通知广告主广告到达
                    adCache.notifyHasAd(temp.getName());
                } else {
                    new StringBuilder().append(adCache.adSlot)
                            .append("-> new add arrive, no need to notify hasAd -> totalCount:")
                            .append(adCache.totalCount);
                    AdConfig.isLogEnabled();
                }
                break;
            }
            case 256: {
                // Skipped while the slot is playing, and the notice is not requeued, so onHasAd
                // waits for a later arrival or the prune after play ends.
                if (!isPlaying(sid)) {
                    AdLog.debug(TAG, sid + "-> has ad invoke " + listener);
                    listener.onHasAd();

                }
                break;
            }
            case 4: {
                if (!isPlaying(sid)) {
                    // An error reaches the listener only when pruning leaves no ready ad; a
                    // carried AdError is passed on, and anything else becomes NO_FILL.
                    if (!adCache.removeInvalidAds(false)) {
                        //onError回调
                        if (data instanceof AdError) {
                            listener.onError((AdError) data);
                        } else {
                            listener.onError(AdError.NO_FILL);
                        }
                    }
                }
                break;
            }

        }
        return false;
    }

}
