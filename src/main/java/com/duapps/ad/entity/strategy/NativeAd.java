package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.video.DuVideoController;

import java.util.List;

/**
 * One loaded ad of any channel, as the app shows it.
 */
public interface NativeAd {
    void destroy();

    String getAdBody();

    String getAdCallToAction();

    /**
     * Tells which channel the ad came from.
     */
    int getAdChannelType();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdSource();

    float getAdStarRating();

    String getAdTitle();

    int getAdmobAdType();

    String getBrand();

    View getCardView();

    String getGifUrl();

    String getId();

    String getPkgName();

    /**
     * The channel's own ad object behind this wrapper.
     */
    Object getRealData();

    int getSid();

    String getSourceType();

    DuVideoController getVideoController();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickables);

    /**
     * Same callback type as AdStrategy.adListener.
     */
    void setMobulaAdListener(DuAdDataCallBack listener);

    void unregisterView();
}
