/*
 * Displays the native ad that PopupAdController has already loaded, then closes. showAd runs from
 * onCreate, and with no loaded ad the activity finishes at once. Otherwise it counts and reports
 * the show. For channel types 16, 14, 17 and 27 it hands display to the ad itself and finishes;
 * for the rest it builds a popup card view that reports clicks and closes on a click or on its
 * close button. Leaving by user action finishes the activity, and onDestroy releases the card.
 */
package com.daldato.outerads.ad.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.ADPopupCardView;
import com.daldato.outerads.ad.view.DXClickListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

public class PopupAdActivity extends Activity {
    private static final String TAG = "PopupAdActivity";
    private ADPopupCardView popupCardView;


    /**
     * Runs only from onCreate, so the controller must already hold a loaded ad when this activity
     * starts.
     */
    private void showAd() {
        final NativeAd nativeAd = PopupAdController.getInstance(this)
            .getDuNativeAd()
            .getDuAdData();

        if (nativeAd == null) {
            if (LogHelper.DEBUG) {
                LogHelper.d(TAG, "No ad");
            }
            finish();
            return;
        }
        // 增加自家广告弹出计数
        ADLimitConfigMgr.increasePopAdShowCounts(this);
        StatsReportHelper.reportPopAdShow(this,
            nativeAd.getSourceType(),
            PopupAdController.getInstance(this).getScene());
        // 这些渠道的广告自行展示，不使用弹出卡片
        if (nativeAd.getAdChannelType() == 16
            || nativeAd.getAdChannelType() == 14
            || nativeAd.getAdChannelType() == 17
            || nativeAd.getAdChannelType() == 27) {
            nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                }

                @Override
                public void onAdError(AdError adError) {
                }

                @Override
                public void onAdClick() {
                    if (LogHelper.DEBUG) {
                        LogHelper.d(TAG, "onClick");
                    }
                    StatsReportHelper.reportPopAdClick(PopupAdActivity.this,
                        nativeAd.getSourceType(),
                        PopupAdController.getInstance(PopupAdActivity.this)
                            .getScene());
                }

                @Override
                public void onAdDismissed() {
                    // Dismissing the ad destroys the controller's DuNativeAd and clears its
                    // listener.
                    PopupAdController.getInstance(PopupAdActivity.this
                        .getApplicationContext())
                        .destroy();

                }
            });
            try {
                // Passing null registers no view, since this path never sets a content view.
                nativeAd.registerViewForInteraction(null);
            } catch (NullPointerException e) {
                // FB广告可能抛出的空指针异常
                LogHelper.e(TAG, "show FB interstitial Ad Exception: ", e);
            }
            // The activity closes right after handing the ad over.
            finish();
            return;
        }

        popupCardView = (ADPopupCardView) ADCardFactory.createADCard(getApplicationContext(),
            ADCardController.ADCardType.POPUP,
            nativeAd);
        setContentView(popupCardView);
        // The card reports its own show, separately from the pop-up stats reported above.
        popupCardView.reportShow();
        popupCardView.setDXClickListener(new DXClickListener() {
            @Override
            public void onViewClicked() {
                StatsReportHelper.reportPopAdClick(PopupAdActivity.this,
                    nativeAd.getSourceType(), PopupAdController.getInstance(PopupAdActivity.this).getScene());
                // A click on the card reports to stats and then closes the pop-up.
                PopupAdActivity.this.finish();
            }
        });
        popupCardView.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupAdActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.DEBUG) {
            LogHelper.d(TAG, "PopupAdActivity onCreate");
        }
        showAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // popupCardView stays null when showAd took the no-ad or self-display path, hence the
        // check.
        if (popupCardView != null) {
            popupCardView.destroy();
            popupCardView = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        finish();
    }
}
