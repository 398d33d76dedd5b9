package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;

/**
 * An ad that shows itself (an interstitial or a banner view): it has none of a native ad's
 * content. Valid for validMillis after loading; its show, click and close reach the stats and the
 * listener.
 */
public abstract class ContentlessNativeAd implements NativeAd {
    protected final Context context;
    protected final int sid;
    private final long validMillis;
    /**
     * Stamped when the wrapper is made, so validity counts from the wrapper's construction as the
     * load time.
     */
    private final long createdAt = System.currentTimeMillis();
    protected DuAdDataCallBack callback;

    protected ContentlessNativeAd(Context context, int sid, long validMillis) {
        this.context = context;
        this.sid = sid;
        this.validMillis = validMillis;
    }

    /**
     * Wall-clock and inclusive: with validMillis 1800000 the ad is still valid at exactly 1800000
     * ms, and changing the device clock moves the expiry.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - createdAt <= validMillis;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Passes null clickables, so every subclass must accept null there.
        registerViewForInteraction(view, null);
    }

    void onImpression() {
        // The stats are reported even when no callback is set, including after destroy.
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

    /**
     * Nothing to undo: these ads show themselves rather than binding the view.
     */
    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        // Only drops the listener; the underlying ad object stays referenced.
        callback = null;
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
        // A fixed 4.5 stands in because these ads carry no rating.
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
