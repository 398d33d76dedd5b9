package com.duapps.ad.stats;

import com.duapps.ad.entity.AdData;

/**
 * The ad a stats event is about.
 */
public class StatsWrapper {
    final AdData adData;

    public StatsWrapper(AdData adData) {
        this.adData = adData;
    }
}
