package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ClickStats;
import com.ironsource.mediationsdk.IronSource;

import java.util.List;

/**
 * A ready IronSource interstitial placement as a NativeAd: registering any view shows it full
 * screen; the manager's listener passes its open, click and close on. Valid for 30 minutes after
 * loading.
 */
public class IronSourceInterstitialWrapper implements NativeAd {
    private final Context context;
    private final int sid;
    private final String placementName;
    private final long createdAt = System.currentTimeMillis();
    private DuAdDataCallBack callback;

    /** The one being shown: IronSource tells its single listener of one show at a time. */
    static IronSourceInterstitialWrapper showing;

    public IronSourceInterstitialWrapper(Context context, int sid, String placementName) {
        this.context = context;
        this.sid = sid;
        this.placementName = placementName;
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
        ClickStats.reportShow(context, sid);
        showing = this;
        IronSource.showInterstitial(placementName);
    }

    void notifyOpened() {
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    void notifyClicked() {
        ClickStats.reportClick(context, sid);
        if (callback != null) {
            callback.onAdClick();
        }
    }

    void notifyClosed() {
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
        return 27;
    }

    @Override
    public String getSourceType() {
        return "isis";
    }

    @Override
    public String getAdSource() {
        return "isis";
    }

    @Override
    public Object getRealData() {
        return placementName;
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
