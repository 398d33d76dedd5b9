package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * A loaded AdMob interstitial as a NativeAd: registering any view shows it full screen; the
 * channel's listener passes its open, click and close on. Valid for an hour after loading.
 */
public class AdmobInterstitialWrapper extends ContentlessNativeAd {
    private final InterstitialAd interstitialAd;

    public AdmobInterstitialWrapper(Context context, int sid, InterstitialAd interstitialAd) {
        // 3600000 ms is one hour, the span isValid measures from construction.
        super(context, sid, 3600000L);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        interstitialAd.show();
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
}
