package com.duapps.ad;

/**
 * An install referrer with the time it came and how long after the install that was.
 */
public class ReferrerInfo {
    private final long receivedTime;
    private final long installToNow;
    private final String content;

    /**
     * Both times are stored as given; this class computes neither.
     */
    public ReferrerInfo(long receivedTime, long installToNow, String content) {
        this.receivedTime = receivedTime;
        this.installToNow = installToNow;
        this.content = content;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public long getInstallToNow() {
        return installToNow;
    }

    public String getContent() {
        return content;
    }
}
