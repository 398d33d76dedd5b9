/*
 * Keeps loaded interstitial wrappers newest first: push inserts at the head unless an equal
 * wrapper is already queued, and pop takes the head, so the last one loaded is handed out first.
 * Counting valid entries also prunes the invalid ones. Compound steps lock the list itself, the
 * monitor its synchronized wrapper uses.
 */
package com.duapps.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdQueue {
    private final List<ApplovinInterstitialWrapper> wrappers = Collections.synchronizedList(new LinkedList<>());

    public int countValid() { // drops invalid entries while counting
        int valid = 0;
        synchronized (wrappers) {
            for (Iterator<ApplovinInterstitialWrapper> i = wrappers.iterator(); i.hasNext(); ) {
                if (i.next().isValid()) valid++;
                else i.remove();
            }
        }
        return valid;
    }

    public void push(ApplovinInterstitialWrapper wrapper) { // add to queue head
        if (!wrappers.contains(wrapper)) {
            synchronized (wrappers) {
                wrappers.add(0, wrapper);
            }
        }
    }

    public ApplovinInterstitialWrapper pop() { // take from queue head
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
