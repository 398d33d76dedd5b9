package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

/**
 * A loaded AppLovin interstitial as a NativeAd: registering any view shows it full screen.
 * Valid for 30 minutes after loading.
 */
public class ApplovinInterstitialWrapper extends ContentlessNativeAd {
    private final AppLovinAd ad;

    public ApplovinInterstitialWrapper(Context context, int sid, AppLovinAd ad) {
        // 1800000 ms is 30 minutes, the span isValid measures from construction.
        super(context, sid, 1800000L);
        this.ad = ad;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickables) {
        // A new dialog on every registration, so each call shows the ad again with its own
        // listeners.
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        // Display and hide go through onImpression and onClose, which report the show and close
        // stats and then tell the callback.
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                onImpression();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                onClose();
            }
        });
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                onClick();
            }
        });
        // Both listeners are set before showAndRender, so the display event of this show is not
        // missed.
        dialog.showAndRender(ad);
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
}
