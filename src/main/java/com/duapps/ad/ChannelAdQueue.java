package com.duapps.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存Admob横幅广告包装对象的队列，统计时清除已失效的数据
 */
public class ChannelAdQueue {
    private final List<AdmobBannerWrapper> items = Collections.synchronizedList(new LinkedList<AdmobBannerWrapper>());

    public int countValid() {
        synchronized (items) {
            final Iterator<AdmobBannerWrapper> iterator = items.iterator();
            int count = 0;

            while (iterator.hasNext()) {
                // Counting removes expired wrappers as a side effect.
                if (iterator.next().isValid()) {
                    count++;
                } else {
                    iterator.remove();
                }
            }
            return count;
        }
    }

    public void add(AdmobBannerWrapper nativeAdWrapper) {
        // The duplicate check sits inside the lock, so concurrent adds of one banner queue it once.
        synchronized (items) {
            if(!items.contains(nativeAdWrapper)){
                // Newest first: poll returns the most recently added banner.
                items.add(0, nativeAdWrapper);
            }
        }
    }

    /**
     * Return the first element of the queue or <code>null</code> if queue is empty
     *
     * @return The first element of the queue
     */
    public AdmobBannerWrapper poll() {
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }

    /**
     * Remove all items from the queue
     */
    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }
}
