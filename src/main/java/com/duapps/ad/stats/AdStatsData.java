package com.duapps.ad.stats;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.FacebookData;
import com.duapps.ad.mopub.model.MPData;

/**
 * The ad a show or click event is about: its channel, slot, id and where a click leads.
 */
public class AdStatsData {
    final String channel;
    final int sid;
    final String id;
    final String url;
    /** The own server's ad, else null. */
    final AdData adData;

    public AdStatsData(AdData data) {
        // The long id becomes a decimal string; only this channel keeps adData.
        this("cmbrand", data.sid, String.valueOf(data.id), data.url, data);
    }

    public AdStatsData(FacebookData data) {
        // No URL, so a click on a Facebook ad opens nothing here.
        this("facebook", data.sid, data.id, null, null);
    }

    public AdStatsData(MPData data) {
        // MoPub ads carry no slot, so sid is always -1.
        this("mopub", -1, data.adUnitId, data.clickUrl, null);
    }

    private AdStatsData(String channel, int sid, String id, String url, AdData adData) {
        this.channel = channel;
        this.sid = sid;
        this.id = id;
        this.url = url;
        this.adData = adData;
    }
}
