/*
 * Holds loaded IronSourceInterstitialWrapper objects newest first, always under the list's own
 * lock. addWrapper puts a wrapper at the front unless an equal one is already present, and
 * takeWrapper removes from the front, so the newest is handed out first. countAvailable drops
 * wrappers that are no longer valid while it counts.
 */
package com.duapps.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterstitialWrapperQueue {

    private final List<IronSourceInterstitialWrapper> wrappers =
            Collections.synchronizedList(new LinkedList<IronSourceInterstitialWrapper>());

    public InterstitialWrapperQueue() {
    }

    public int countAvailable() {
        synchronized (wrappers) {
            int count = 0;
            Iterator<IronSourceInterstitialWrapper> iterator = wrappers.iterator();
            while (iterator.hasNext()) {
                IronSourceInterstitialWrapper wrapper = iterator.next();
                if (wrapper.isValid()) {
                    count++;
                } else {
                    // Counting also prunes. Removing through the iterator avoids a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }
            return count;
        }
    }

    public void addWrapper(IronSourceInterstitialWrapper wrapper) {
        synchronized (wrappers) {
            if (!wrappers.contains(wrapper)) {
                wrappers.add(0, wrapper);
            }
        }
    }

    public IronSourceInterstitialWrapper takeWrapper() {
        synchronized (wrappers) {
            return wrappers.isEmpty() ? null : wrappers.remove(0);
        }
    }

    public void clear() {
        synchronized (wrappers) {
            wrappers.clear();
        }
    }

}
