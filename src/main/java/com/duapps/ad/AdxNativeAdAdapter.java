/*
 * Presents one loaded Google native ad, app-install or content, through the SDK's NativeAd
 * interface and also serves as the AdListener an AdLoader reports to. setData stores the wrapper
 * and stamps the load time that isValid checks against a one-hour lifetime. The getters read from
 * the wrapper and fall back to null or fixed codes while no data is set. Loader events go on to
 * the AdxLoadListener, and onAdOpened also tells the DuAdDataCallBack set through
 * setMobulaAdListener.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.AdListener;

import java.util.List;
import java.util.UUID;

/**
 * Adapt {@link AdxNativeAdWrapper} to {@link NativeAd}
 */
public class AdxNativeAdAdapter extends AdListener implements NativeAd {
    private int sid;
    private AdxNativeAdWrapper adData;
    private AdxLoadListener listener;
    private DuAdDataCallBack callback;
    private Context context;
    private long loadTime;

    public AdxNativeAdAdapter(Context context, int sid) {
        // Holds the application context rather than the one passed in, so a cached adapter does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
        this.sid = sid;
    }

    /**
     * Reports one view for the sid; the view itself is not used.
     */
    private void trackView(View view) {
        ClickStats.reportView(context, sid);
    }

    private boolean hasData() {
        return adData != null;
    }

    public void setData(AdxNativeAdWrapper adData) {
        this.adData = adData;
        this.loadTime = System.currentTimeMillis();
    }

    public void setListener(AdxLoadListener listener) {
        this.listener = listener;
    }

    //广告在保质期内
    public boolean isValid(){
        long duration= (System.currentTimeMillis()-loadTime);
        return duration>=0&&duration<3600000L;
    }
    @Override
    public void destroy() {
        if (hasData()) {
            adData.destroy();
        }
    }

    @Override
    public String getAdBody() {
        return !hasData() ? null : adData.getBody();
    }

    @Override
    public String getAdCallToAction() {
        return !hasData() ? null : adData.getCallToAction();
    }

    @Override
    public int getAdChannelType() {
        // Without data the channel type is 13; a content ad gives 25 and any other wrapped ad 24.
        return !hasData() ? 13 : (adData.hasContentAd() ? 25 : 24);
    }

    @Override
    public String getAdCoverImageUrl() {
        return !hasData() ? null : adData.getImageUrl();
    }

    @Override
    public String getAdIconUrl() {
        return !hasData() ? null : adData.getIconUrl();
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "adx";
    }

    @Override
    public float getAdStarRating() {
        return !hasData() ? 0.0f : adData.getStarRating();
    }

    @Override
    public String getAdTitle() {
        return !hasData() ? null : adData.getTitle();
    }

    @Override
    public int getAdmobAdType() {
        // -2 without data; otherwise an install ad gives 1, checked first, a content ad 0, and a
        // wrapper holding neither -10.
        return !hasData() ? -2 : adData.hasInstallAd() ?
                1 : (adData.hasContentAd() ? 0 : -10);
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
        // Ad has no ID, generate an UUID.
        return !hasData() ? null : UUID.randomUUID().toString();

    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public Object getRealData() {
        if (hasData()) {
            if (adData.hasInstallAd()) {
                return adData.appInstallAd;
            } else if (adData.hasContentAd()) {
                return adData.contentAd;
            }
        }
        return null;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getSourceType() {
        return "adx";
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }



    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdOpened() {
        if (callback != null) {
            callback.onAdClick();
        }
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        trackView(view);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {
        // The clickable view list is ignored; this behaves like the single-view form.
        trackView(view);
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void unregisterView() {

    }

}
