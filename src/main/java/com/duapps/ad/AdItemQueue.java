/*
 * Holds FbInterstitialWrapper items in a synchronized linked list used as a queue. pushFront
 * inserts at the head, pollFirst removes the head or returns null when empty, and countValid
 * removes each item whose isValid is false and counts the rest. Multi-step operations lock the
 * list itself.
 */
package com.duapps.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages a cache of ad items. 管理广告缓存
 */
public class AdItemQueue {
    private final List<FbInterstitialWrapper> items;

    public AdItemQueue() {
        items = Collections.synchronizedList(new LinkedList<FbInterstitialWrapper>());
    }

    public int countValid() {
        int count = 0;
        synchronized (items) {
            Iterator<FbInterstitialWrapper> it = items.iterator();
            while (it.hasNext()) {
                FbInterstitialWrapper next = it.next();
                if (next.isValid()) {
                    ++count;
                } else {
                    // drop invalid item
                    it.remove();
                }
            }
        }
        return count;
    }

    public void pushFront(FbInterstitialWrapper item) {
        // The equals-based check means an item already in the queue is not added twice.
        if (!items.contains(item)) {
            synchronized (items) {
                items.add(0, item);
            }
        }
    }

    public FbInterstitialWrapper pollFirst() {
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }
}
