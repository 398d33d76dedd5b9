package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.stats.ClickStats;
import com.ironsource.mediationsdk.IronSource;

import java.util.List;

/**
 * A ready IronSource interstitial placement as a NativeAd: registering any view shows it full
 * screen; the manager's listener passes its open, click and close on. Valid for 30 minutes after
 * loading.
 */
public class IronSourceInterstitialWrapper extends ContentlessNativeAd {
    private final String placementName;

    /** The one being shown: IronSource tells its single listener of one show at a time. */
    static IronSourceInterstitialWrapper showing;

    public IronSourceInterstitialWrapper(Context context, int sid, String placementName) {
        // 1800000 ms is 30 minutes, the span isValid measures from construction.
        super(context, sid, 1800000L);
        this.placementName = placementName;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        // The show is counted when it is requested, not when IronSource opens it.
        ClickStats.reportShow(context, sid);
        // Set before showing so the shared listener's events reach this wrapper; a later show
        // replaces it.
        showing = this;
        IronSource.showInterstitial(placementName);
    }

    void notifyOpened() {
        // Tells only the callback, because registerViewForInteraction has already reported the
        // show.
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    void notifyClicked() {
        onClick();
    }

    void notifyClosed() {
        onClose();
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
}
