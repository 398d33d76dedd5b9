package com.daldato.library.dxbase;

import android.net.TrafficStats;

/**
 * Tags the current thread's sockets so the system's traffic stats count them under a mode.
 */
public class DXBTrafficStatsUtils {

    public static void setThreadStatsTag(int tag) {
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * Pair this with setThreadStatsTag. A pooled thread otherwise keeps the tag for later work.
     */
    public static void clearThreadStatsTag() {
        TrafficStats.clearThreadStatsTag();
    }
}
