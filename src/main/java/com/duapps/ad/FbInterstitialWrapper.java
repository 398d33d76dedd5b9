/*
 * Adapts a loaded Facebook InterstitialAd to the NativeAd interface. Registering a view shows the
 * interstitial full screen instead of binding to that view, and most text and image getters return
 * null. The loader's listener calls the notify methods, which forward click, display and dismiss
 * events to the callback and report them to ClickStats.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.cache.NetworkEventHub;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;

import java.util.List;

public class FbInterstitialWrapper implements NativeAd {

    private Context context;

    private com.facebook.ads.InterstitialAd interstitialAd;

    private DuAdDataCallBack callback;

    private int sid;

    /**
     * Creation time, used by isValid to expire the wrapper.
     */
    private long createdAt = System.currentTimeMillis();

    public FbInterstitialWrapper(Context context, int sid, com.facebook.ads.InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.sid = sid;
    }

    public boolean isValid() {
        // A wrapper stays valid for 1800000 ms, which is 30 minutes; one created at time t is
        // still valid at exactly t + 1800000 and expires a millisecond later.
        return System.currentTimeMillis() - createdAt <= 1800000L;
    }

    /**
     * 注册广告曝光View实现接口
     */
    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    /**
     * 注册广告曝光View实现接口
     */
    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Nothing is shown or reported unless the ad is loaded and has not been invalidated.
        if (interstitialAd == null || !interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
            return;
        }
        ClickStats.reportShow(context, sid);
        // show() returns whether the interstitial was shown, and that outcome is reported as 200
        // or -1.
        boolean res = interstitialAd.show();

        if (res) {
            ClickStats.reportShowResult(context, sid, 200);
        } else {
            ClickStats.reportShowResult(context, sid, -1);
        }

        // 数据采集
        NetworkEventHub.instance.notifyObservers(65282, AdCategories.INTERSITIAL.getValue(), null);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    /**
     * 取消注册
     */
    @Override
    public void unregisterView() {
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
    public int getAdChannelType() {
        return 17;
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
    public String getAdSource() {
        return "fbis";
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
    public Object getRealData() {
        return interstitialAd;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getSourceType() {
        return "fbis";
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
        // Events before this call, or with a null callback, are still counted in stats but are not
        // forwarded.
        this.callback = callback;
    }

    void notifyClick() {
        if (callback != null) {
            callback.onAdClick();
        }
        // Clicks and dismissals are reported to ClickStats even without a callback, while a
        // display is only forwarded.
        ClickStats.reportClick(context, sid);
    }

    void notifyDisplayed() {
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    void notifyDismissed() {
        if (callback != null) {
            callback.onAdDismissed();
        }
        ClickStats.reportClose(context, sid);
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

}
