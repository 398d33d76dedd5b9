/*
 * Builds the exit-dialog ad card. The constructor stores the ad and calls bindData, which runs
 * initViews once and then fills the title, call-to-action and body text and loads the cover and
 * icon images. initViews sizes the cover from the screen width. For channel types 2 and 10 it also
 * shows the Facebook logo and adds an AdChoices badge.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;

/**
 * Custom appearance of Exit Dialog Ad
 */
public class ADExitCardView extends BaseCardView {
    private static final String tag = ADExitCardView.class.getSimpleName();
    private NativeAd nativeAd;
    private int imageHeight;
    private int imageWidth;

    private View rootView;

    public ADExitCardView(Context application, NativeAd nativeAd) {
        super(application, nativeAd);
        this.nativeAd = nativeAd;
        bindData();
    }

    @Override
    protected void initViews() {
        // The inflated flag stops a repeat call from inflating the layout again and adding a
        // second AdChoices badge.
        if (inflated) {
            return;
        }
        // The cover is the screen width minus a margin and a padding on each side. For example,
        // 1080 px with a 16 px margin and 8 px padding gives 1080 - 32 - 16 = 1032.
        imageWidth = context.getResources().getDisplayMetrics().widthPixels - 2 * context.getResources().getDimensionPixelSize(R.dimen.exit_card_magin_boundry) - 2 * context.getResources().getDimensionPixelSize(R.dimen.exit_card_padding);
        // The height keeps a 1.9:1 ratio and is truncated: 1032 / 1.9 = 543.15, so 543.
        imageHeight = (int) (imageWidth / 1.9);
        // With this card as the root, inflate attaches the layout to the card and returns the card
        // itself. So rootView.findViewById and findViewById search the same tree.
        rootView = inflate(context, R.layout.ad_exit_card_layout, this);

        titleView = (TextView) rootView.findViewById(R.id.ad_title);
        descView = (TextView) findViewById(R.id.ad_desc);
        iconView = (ImageView) rootView.findViewById(R.id.ad_icon);
        ctaView = (TextView) rootView.findViewById(R.id.tv_install);
        coverView = (ImageView) rootView.findViewById(R.id.ad_image);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        coverView.setLayoutParams(params);
        inflated = true;

        if (ad != null) {
            // channel types 2 and 10 are Facebook ads
            if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
                rootView.findViewById(R.id.outer_ad_left_logo).setVisibility(View.GONE);
                rootView.findViewById(R.id.outer_ad_facebook_left_logo).setVisibility(View.VISIBLE);
                // This cast holds only because the channel test above picks ads whose real data is
                // a Facebook NativeAd.
                AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;

                FrameLayout adChoiceLayout = new FrameLayout(context);
                adChoiceLayout.setLayoutParams(layoutParams);
                adChoiceLayout.addView(adChoicesView);

                FrameLayout container = (FrameLayout) rootView.findViewById(R.id.ad_container);
                container.addView(adChoiceLayout);
            }
        }

    }

    @Override
    protected void onCardClick(View view) {

    }

    @Override
    protected void bindData() {
        LogHelper.d(tag, "initADCardView");
        // initViews must run first so the text and image views are non-null before they are
        // filled.
        initViews();
        titleView.setText(nativeAd.getAdTitle());
        ctaView.setText(nativeAd.getAdCallToAction());
        descView.setText(nativeAd.getAdBody());
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), coverView, coverOptions);
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // postInvalidate schedules a redraw after the size change and may be called from any
        // thread.
        postInvalidate();
    }
}
