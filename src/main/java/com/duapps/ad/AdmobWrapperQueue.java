package com.duapps.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存Admob插屏广告包装对象的队列，统计时清除已失效的数据
 */
public class AdmobWrapperQueue {
    private final List<AdmobInterstitialWrapper> items = Collections.synchronizedList(new LinkedList<AdmobInterstitialWrapper>());

    /**
     * 统计有效的数据，并且清除无效的数据
     * @return 有效数据的数量
     */
    public int countValid() {
        // The whole scan holds the list lock so removal during iteration cannot race other calls.
        synchronized (items) {
            final Iterator<AdmobInterstitialWrapper> iterator = items.iterator();
            int count = 0;

            while (iterator.hasNext()) {
                if (iterator.next().isValid()) {
                    count++;
                } else {
                    // Counting also evicts invalid wrappers, so this call changes the queue.
                    iterator.remove();
                }
            }
            return count;
        }
    }

    public void add(AdmobInterstitialWrapper nativeAdWrapper) {
        // The contains check and the add use separate lock holds, so two threads can still insert
        // the same wrapper.
        if(!items.contains(nativeAdWrapper)){
            synchronized (items) {
                // New items go to the front, so poll returns the newest first.
                items.add(0, nativeAdWrapper);
            }
        }
    }

    /**
     * Return the first element of the queue or <code>null</code> if queue is empty
     *
     * @return The first element of the queue
     */
    public AdmobInterstitialWrapper poll() {
        synchronized (items) {
            // Returns null rather than throwing on an empty queue.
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
