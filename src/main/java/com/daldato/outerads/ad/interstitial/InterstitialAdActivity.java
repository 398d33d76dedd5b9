/*
 * Shows the interstitial ad that InterstitialAdController has cached, then closes itself. showAd
 * takes the cached NativeAd and hooks its click and dismiss events. It then counts and reports the
 * show, and either lets the ad display itself for four channel types or renders it in a local card
 * view with click and close handlers. Exit paths run dismissAd, which passes the dismissal to the
 * controller's OnAdCallBack and destroys the controller's ad. Because destroy clears that
 * callback, only the first of several dismiss paths (close button, back press, the ad's own
 * dismiss event) reaches the caller.
 */
package com.daldato.outerads.ad.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.ADInterstitialCardView;
import com.daldato.outerads.ad.view.DXClickListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

public class InterstitialAdActivity extends Activity {

    /**
     * Set only on the local-template path; it stays null when the ad network shows the ad itself,
     * so onDestroy then has nothing to release.
     */
    private ADInterstitialCardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdActivity","InterstitialAdActivity onCreate");
        }
        showAd();
    }

    private void showAd() {
        final NativeAd nativeAd = InterstitialAdController.getInstance(this).getCache();
        // With nothing cached there is nothing to show, but the caller still gets onAdDismiss and
        // the controller's ad is destroyed before the activity closes.
        if (nativeAd == null) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdActivity", "No ad cache");
            }
            dismissAd();
            finish();
            return;
        }

        // These events come from the ad itself: a click is forwarded and reported, and a dismissal
        // closes out the controller like the other exit paths.
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {

            }

            @Override
            public void onAdError(AdError adError) {

            }

            @Override
            public void onAdClick() {
                if(LogHelper.DEBUG) {
                    LogHelper.d("InterstitialAdActivity","onClick");
                }
                if (nativeAd != null) {
                    notifyAdClick();
                    StatsReportHelper.reportInterstitialAdClick(InterstitialAdActivity.this, nativeAd.getSourceType());
                }
            }

            @Override
            public void onAdDismissed() {
                if(LogHelper.DEBUG) {
                    LogHelper.d("InterstitialAdActivity","onAdDismissed");
                }
                if (nativeAd != null) {
                    dismissAd();
                }
            }
        });

        // The show is counted and reported before either display path runs, so a failure below
        // does not undo it.
        ADLimitConfigMgr.increaseInterstitialAdShowCounts(this);
        StatsReportHelper.reportInterstitialAdShow(this, nativeAd.getSourceType());
        // these channel types display the interstitial themselves
        if(nativeAd.getAdChannelType() == 16 ||
                nativeAd.getAdChannelType() == 14 ||
                nativeAd.getAdChannelType() == 17 ||
                nativeAd.getAdChannelType() == 27){
            // No view is passed because these channels draw their own screen; this activity
            // finishes at once, and the dismissal arrives later through onAdDismissed.
            try {
                nativeAd.registerViewForInteraction(null);
            }catch (NullPointerException e){
                LogHelper.e("InterstitialAdActivity", "show FB interstitial Ad Exception: ", e);
            }
            finish();
        }else {
            // 使用本地原生模板
            cardView = (ADInterstitialCardView) ADCardFactory.createADCard(getApplicationContext(),
                    ADCardController.ADCardType.INTERSTITIAL, nativeAd);
            setContentView(cardView);

            cardView.reportShow();

            cardView.setDXClickListener(new DXClickListener() {
                @Override
                public void onViewClicked() {
                    // notifyAdClick must run before dismissAd, because dismissAd's destroy clears
                    // the controller's callback and the click would then never reach the caller.
                    StatsReportHelper.reportInterstitialAdClick(InterstitialAdActivity.this, nativeAd.getSourceType());
                    notifyAdClick();
                    dismissAd();
                    finish();
                }
            });

            cardView.setCloseViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without a click still reports the dismissal before the activity
                    // ends.
                    dismissAd();
                    finish();
                }
            });
        }

    }

    /**
     * Does nothing once the callback is null, as it is after an earlier destroy; that keeps
     * onAdDismiss from firing twice for one ad.
     */
    private void dismissAd() {
        OnAdCallBack adCallBack = InterstitialAdController.getInstance(this).getCallBack();
        if (adCallBack != null) {
            adCallBack.onAdDismiss();
            InterstitialAdController.getInstance(this).destroy();
        }
    }

    private void notifyAdClick() {
        OnAdCallBack adCallBack = InterstitialAdController.getInstance(this).getCallBack();
        if (adCallBack != null) {
            adCallBack.onAdClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The dismissal is reported before super.onBackPressed finishes the activity.
        dismissAd();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the card view; it is null on the self-display path and when no ad was cached.
        if (cardView != null) {
            cardView.destroy();
            cardView = null;
        }
    }

}
