package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * A loaded AdMob interstitial as a NativeAd: registering any view shows it full screen; the
 * channel's listener passes its open, click and close on. Valid for an hour after loading.
 */
public class AdmobInterstitialWrapper implements NativeAd {
    private final Context context;
    private final int sid;
    private final InterstitialAd interstitialAd;
    private final long createdAt = System.currentTimeMillis();
    private DuAdDataCallBack callback;

    public AdmobInterstitialWrapper(Context context, int sid, InterstitialAd interstitialAd) {
        this.context = context;
        this.sid = sid;
        this.interstitialAd = interstitialAd;
    }

    public boolean isValid() {
        return System.currentTimeMillis() - createdAt <= 3600000L;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        interstitialAd.show();
    }

    void onImpression() {
        ClickStats.reportShow(context, sid);
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    void onClick() {
        ClickStats.reportClick(context, sid);
        if (callback != null) {
            callback.onAdClick();
        }
    }

    void onClose() {
        ClickStats.reportClose(context, sid);
        if (callback != null) {
            callback.onAdDismissed();
        }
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
        return 14;
    }

    @Override
    public String getSourceType() {
        return "admobis";
    }

    @Override
    public String getAdSource() {
        return "admobis";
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
