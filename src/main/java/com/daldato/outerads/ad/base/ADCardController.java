/*
 * Wraps one native ad source for a placement id and turns its cached ads into card views. fill,
 * load, clearCache and destroy forward to the wrapped ad object. getADCard takes one cached ad and
 * asks ADCardFactory for the card matching the requested type. Only the most recently created card
 * is remembered, so that destroy can tear it down before the ad source.
 */
package com.daldato.outerads.ad.base;

import android.content.Context;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.IDuAdController;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.NativeAd;

/*
 * control native addata to render a Card View in UI,manager cardview create and
 * destory lifecycle control
 */
public class ADCardController implements IDuAdController {

    private static final String logTag = ADCardController.class.getSimpleName();

    private DuNativeAd mNative;

    private BaseCardView mCardView;

    private Context ct;

    private int mPid;

    public ADCardController(Context context, int pid) {
        // Defaults to requesting a single ad.
        this(context, pid, 1);
    }

    public ADCardController(Context context, int pid, int count) {
        // ct is the application context, used for the network check and for building cards; the
        // native ad itself receives the context as passed.
        ct = context.getApplicationContext();
        mPid = pid;
        mNative = new DuNativeAd(context, pid, count);
    }

    @Override
    public void fill() {
        mNative.fill();
    }

    @Override
    public void load() {
        mNative.load();
    }

    @Override
    public void clearCache() {
        mNative.clearCache();
    }

    public int getTotalAdCount() {
        return mNative.getTotal();
    }

    @Override
    public void destroy() {
        // The card is destroyed and cleared first, so a second destroy call skips it.
        if (mCardView != null) {
            mCardView.destroy();
            mCardView = null;
        }
        mNative.destroy();
    }

    @Override
    public void setPriority(String[] priority) {
    }

    public BaseCardView getADCard(ADCardType type) {
        return getADCard(type, false);
    }

    /**
     * The cycle flag is currently ignored. The method returns null when no ad is cached, when
     * NetworkUtils.isNetworkAvailable(ct) fails, or when the cache yields no ad.
     */
    public BaseCardView getADCard(ADCardType type, boolean cycle) {
        BaseCardView card = null;
        // Both conditions must hold. The else branch also logs when ads are cached but the network
        // is down.
        if (getTotalAdCount() > 0 && NetworkUtils.isNetworkAvailable(ct)) {
            NativeAd ad = mNative.getCacheAd();
            if (ad != null) {
                card = ADCardFactory.createADCard(ct, type, ad);
                // Replaces the tracked card, so destroy only reaches the latest one.
                mCardView = card;
            }
        } else {
            LogHelper.d(logTag, "getCard null, Caused by no valide ad");
        }
        return card;
    }

    public enum ADCardType {
        /**
         * Each value has a matching card class in ADCardFactory.
         */
        FULLSCREEN, NOTIFICATION, SPLASHFULLSCREEN, TRIGGER, INTERSTITIAL, POPUP
    }
}
