package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;

import java.util.List;

/**
 * A loaded AppLovin interstitial as a NativeAd: registering any view shows it full screen.
 * Valid for 30 minutes after loading.
 */
public class ApplovinInterstitialWrapper implements NativeAd {
    private final Context context;
    private final int sid;
    private final AppLovinAd ad;
    private final long createdAt = System.currentTimeMillis();
    private DuAdDataCallBack callback;

    public ApplovinInterstitialWrapper(Context context, int sid, AppLovinAd ad) {
        this.context = context;
        this.sid = sid;
        this.ad = ad;
    }

    public boolean isValid() {
        return System.currentTimeMillis() - createdAt <= 1800000L;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                ClickStats.reportShow(context, sid);
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                ClickStats.reportClose(context, sid);
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        });
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                ClickStats.reportClick(context, sid);
                if (callback != null) {
                    callback.onAdClick();
                }
            }
        });
        dialog.showAndRender(ad);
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
        return 16;
    }

    @Override
    public String getSourceType() {
        return "alis";
    }

    @Override
    public String getAdSource() {
        return "alis";
    }

    @Override
    public Object getRealData() {
        return ad;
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
