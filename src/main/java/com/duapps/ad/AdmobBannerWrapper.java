package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * A loaded AdMob banner as a NativeAd: the AdView itself is the ad's view. Valid for an hour
 * after loading.
 */
public class AdmobBannerWrapper extends ContentlessNativeAd {
    private final AdView adView;

    public AdmobBannerWrapper(Context context, int sid, AdView adView) {
        // 3600000 ms is one hour.
        super(context, sid, 3600000L);
        this.adView = adView;
    }

    /** The banner was opened by a click. */
    public void markClicked() {
        onClick();
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        // The view and clickables are ignored and only the show is reported. Clicks arrive through
        // markClicked instead.
        ClickStats.reportShow(context, sid);
    }

    @Override
    public int getAdChannelType() {
        return 11;
    }

    @Override
    public String getSourceType() {
        // The same "admobb" name serves as both source type and ad source.
        return "admobb";
    }

    @Override
    public String getAdSource() {
        return "admobb";
    }

    @Override
    public Object getRealData() {
        return adView;
    }
}
