/*
 * Keeps one slot's loaded but unshown rewarded ads, with one FIFO queue per channel name and a
 * running total across the queues. VideoCacheManager adds ads to these queues and reads or removes
 * them through pollAd and peekAd. Both walk the caller's channel list in order and use the first
 * non-empty queue. notifyHasAd posts message 256 to the handler given at construction, which
 * VideoCacheManager handles by calling the slot listener's onHasAd. clearInvalidAds and
 * removeInvalidAds prune entries that can no longer be shown and dismiss each pruned ad.
 */
package com.duapps.ad.cache;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于管理视频素材缓存的类
 */
public class VideoAdCache {

    /**
     * 存储加载到的广告结果
     */
    final Map<String, LinkedList<AdLoadListener>> channelQueues = new ConcurrentHashMap<String, LinkedList<AdLoadListener>>();

    /**
     * 广告位id
     */
    final int adSlot;

    /**
     * 当前缓存的总数量
     */
    int totalCount;


    /**
     * Receives the 256 has-ad messages; VideoCacheManager passes its vcMgr-m handler here.
     */
    private final Handler handler;

    /**
     * This slot's has-ad notice not yet handled, if any.
     */
    private CacheMessage pendingHasAd;

    static final String TAG = VideoAdCache.class.getSimpleName();

    /**
     * 根据广告位id和handler初始化缓存队列
     */
    public VideoAdCache(int sid, Handler handler) {
        this.adSlot = sid;
        this.handler = handler;

    }

    /**
     * 拉取一个缓存广告,如果缓存队列中有该渠道下的广告即返回并从队列中移除
     */
    public final AdLoadListener pollAd(List<String> channels) {
        // Channel order sets priority: with channels ["a", "b"] and ads queued only under b, b's
        // oldest ad is returned; null when every listed queue is empty or absent.
        for (String channel : channels) {
            LinkedList<AdLoadListener> linkedList = channelQueues.get(channel);
            if (linkedList != null && linkedList.size() > 0) {
                synchronized (linkedList) {
                    // Each removal lowers totalCount, which VideoCacheManager compares against 2
                    // when new ads arrive.
                    totalCount--;
                    return linkedList.poll();
                }
            }
        }
        return null;
    }

    /**
     * 通知管理线程有广告已经到达
     */
    final void notifyHasAd(String channel) {
        // 256: 有广告可用的消息
        if (pendingHasAd != null) {
            handler.removeMessages(256, pendingHasAd);
        }
        // Removing this slot's pending 256 message first collapses repeated notices into one, so
        // the listener's onHasAd fires once per burst of arrivals; other slots' notices stay.
        CacheMessage obj = new CacheMessage(adSlot, channel, null);
        pendingHasAd = obj;
        handler.obtainMessage(256, obj).sendToTarget();
    }

    /**
     * 清理无效缓存
     */
    final boolean clearInvalidAds(String channel) {
        new StringBuilder().append(adSlot).append("-> trigger clearing Invalid CacheAd");
        try {
            LinkedList<AdLoadListener> linkedList = channelQueues.get(channel);
            if (linkedList == null || linkedList.isEmpty()) {
                //无缓存广告直接返回true
                return true;
            }
            synchronized (linkedList) {
                Iterator<AdLoadListener> iterator = linkedList.iterator();
                while (iterator.hasNext()) {
                    AdLoadListener videoAd = iterator.next();
                    // Only non-null ads whose canShow is false are removed; null entries stay, and
                    // each removed ad is dismissed after it leaves the queue.
                    if (null != videoAd && !videoAd.canShow()) {
                        new StringBuilder("one videoAd is removed, channel ->").append(videoAd.getName());
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        videoAd.dismiss();
                        totalCount--;
                    }
                }
            }
            // True means the channel has no ads left, or never had any, and the manager reports it
            // as cleared; remaining ads or an exception give false.
            int nativeAdListCurrent = linkedList.size();
            if (nativeAdListCurrent > 0) {
                return false;
            }
        } catch (Exception e) {
            AdLog.logError(TAG, adSlot + "-> clear Invalid CacheAd:", e);
            return false;
        }

        return true;
    }


    /**
     * 移除无效的缓存广告
     */
    public final boolean removeInvalidAds(boolean invokeHasAd) {
        //清理缓存池中无效的
        for (Map.Entry<String, LinkedList<AdLoadListener>> entry : channelQueues.entrySet()) {
            LinkedList<AdLoadListener> videoListeners = entry.getValue();
            if (videoListeners == null || videoListeners.size() <= 0) {
                continue;
            }
            synchronized (videoListeners) {
                Iterator<AdLoadListener> iterator = videoListeners.iterator();
                while (iterator.hasNext()) {
                    AdLoadListener videoAd = iterator.next();
                    // This pass checks isReady rather than canShow and also drops null entries.
                    if (videoAd == null || !videoAd.isReady()) {
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoAd != null) {
                            videoAd.dismiss();
                        }
                        totalCount--;
                        AdLog.debug(TAG, "videoAd removed for invalid, current:" + totalCount);
                    }
                }
                // The scan stops at the first channel, in the map's iteration order, that still
                // holds ads after pruning, so true means at least one ready ad remains and
                // channels after it wait for a later call; with invokeHasAd that channel's name
                // goes into the has-ad notice.
                if (videoListeners.size() > 0) {
                    if (invokeHasAd) {
                        notifyHasAd(entry.getKey());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查看缓存队列中的广告，但不从队列中移除
     */
    public final AdLoadListener peekAd(List<String> channels) {
        // Same channel priority as pollAd, but the ad stays queued and totalCount is unchanged.
        for (String channel : channels) {
            LinkedList<AdLoadListener> linkedList = channelQueues.get(channel);
            if (linkedList != null && linkedList.size() > 0) {
                synchronized (linkedList) {
                    return linkedList.peek();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Produces e.g. "VideoAdCache 5 : [unity -> size:2<tab> ,totalCount: 2 ]".
        String s = "VideoAdCache " + adSlot + " : [";
        for (Map.Entry<String, LinkedList<AdLoadListener>> entry : channelQueues.entrySet()) {
            s += entry.getKey();
            s += entry.getValue() == null ? " -> null" : " -> size:" + entry.getValue().size();
            s += "\t";
        }
        return s + " ,totalCount: " + totalCount + " ]";
    }
}
