/*
 * Maps each ADCardType value to its card view class and builds that view around the given native
 * ad. Every enum value currently has a branch. The method returns null when the context or the ad
 * is null, and nothing is constructed in that case.
 */
package com.daldato.outerads.ad.base;

import android.content.Context;

import com.daldato.outerads.ad.base.ADCardController.ADCardType;
import com.daldato.outerads.ad.view.ADFullScreenCardView;
import com.daldato.outerads.ad.view.ADInterstitialCardView;
import com.daldato.outerads.ad.view.ADNotificationCardView;
import com.daldato.outerads.ad.view.ADPopupCardView;
import com.daldato.outerads.ad.view.ADSplashFullScreenCardView;
import com.daldato.outerads.ad.view.ADTriggerCardView;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * generate native ad card according to differeent ad type and native ad
 * entrance
 *
 */
public class ADCardFactory {

    public static BaseCardView createADCard(Context context, ADCardType type, NativeAd ad) {
        // Logged before the null checks, so calls with missing input are still traced.
        LogHelper.d("BaseCardView", "createAdCard -> " + type);
        BaseCardView card = null;
        // With a null context or ad, no branch runs and the method falls through to return null.
        if (context != null && ad != null) {
            if (type == ADCardType.FULLSCREEN) {
                card = new ADFullScreenCardView(context, ad);
            } else if (type == ADCardType.NOTIFICATION) {
                card = new ADNotificationCardView(context, ad);
            } else if (type == ADCardType.SPLASHFULLSCREEN) {
                card = new ADSplashFullScreenCardView(context, ad);
            } else if (type == ADCardType.TRIGGER) {
                card = new ADTriggerCardView(context, ad);
            } else if (type == ADCardType.INTERSTITIAL) {
                card = new ADInterstitialCardView(context, ad);
            } else if (type == ADCardType.POPUP) {
                card = new ADPopupCardView(context, ad);
            }
        }
        // A type added to the enum without a branch here would come back as null.
        return card;
    }

}
