package com.duapps.ad.entity.strategy;

/**
 * How a channel tells the slot's mediator the end of one load; channelInfo is the value the
 * mediator gave the channel for that load.
 */
public interface ChannelCallback {
    /**
     * channel names the channel that ends the load.
     */
    void loadAdSuccess(String channel, long channelInfo);

    void loadAdError(String channel, long channelInfo);

    void loadAdTimeout(String channel, long channelInfo);
}
