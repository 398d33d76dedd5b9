package com.duapps.ad;

/**
 * The clock the reports stamp their times with.
 */
public class TimeSource {
    private static final TimeSource INSTANCE = new TimeSource();

    public static TimeSource getInstance() {
        return INSTANCE;
    }

    /**
     * Wall-clock milliseconds, so a device clock change shifts every report time.
     */
    public long now() {
        return System.currentTimeMillis();
    }
}
