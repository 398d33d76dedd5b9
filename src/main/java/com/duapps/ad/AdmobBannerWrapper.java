package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * A loaded AdMob banner as a NativeAd: the AdView itself is the ad's view. Valid for an hour
 * after loading.
 */
public class AdmobBannerWrapper implements NativeAd {
    private final Context context;
    private final int sid;
    private final AdView adView;
    private final long createdAt = System.currentTimeMillis();
    private DuAdDataCallBack callback;

    public AdmobBannerWrapper(Context context, int sid, AdView adView) {
        this.context = context;
        this.sid = sid;
        this.adView = adView;
    }

    public boolean isValid() {
        return System.currentTimeMillis() - createdAt <= 3600000L;
    }

    /** The banner was opened by a click. */
    public void markClicked() {
        ClickStats.reportClick(context, sid);
        if (callback != null) {
            callback.onAdClick();
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        ClickStats.reportShow(context, sid);
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack listener) {
        callback = listener;
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        callback = null;
    }

    @Override
    public int getAdChannelType() {
        return 11;
    }

    @Override
    public String getSourceType() {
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

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }
}
