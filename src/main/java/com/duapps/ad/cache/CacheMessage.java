package com.duapps.ad.cache;

/** A loader's message to the video cache manager: which slot and channel, and its data. */
public class CacheMessage {
    public final int sid;
    public final String channel;
    public final Object data;

    public CacheMessage(int sid, String channel, Object data) {
        this.sid = sid;
        this.channel = channel;
        // Its type follows the message code: AdResult, show handle or AdError.
        this.data = data;
    }
}
