/*
 * Builds the full-screen native ad card. The constructor stores the ad, marks the card type
 * FULLSCREEN and calls bindData. bindData runs initViews once, which inflates the layout and sizes
 * the cover, its shadow copy and the media view to the full screen width at 1.9:1. For channel
 * types 2 and 10 the media view replaces the cover, the Facebook logo is shown and an AdChoices
 * badge is pinned to the cover's top-right corner. reportShow later registers the clickable views
 * with the ad and records the impression.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ad.base.ADCardController;
import com.duapps.ad.DuMediaView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom appearance of Native FullScreen Ad
 */
public class ADFullScreenCardView extends BaseCardView {
    private NativeAd nativeAd;
    private ImageView imageShadowView;
    private int imageHeight;
    private int imageWidth;

    private View rootView;
    private DuMediaView mediaView;

    public ADFullScreenCardView(Context application, NativeAd nativeAd) {
        super(application, nativeAd);
        this.nativeAd = nativeAd;
        cardType = ADCardController.ADCardType.FULLSCREEN;
        bindData();
    }

    @Override
    protected void initViews() {
        if (inflated) {
            return;
        }

        // Replaces the base icon options for this card. The full-screen default icon shows while
        // loading, for an empty URL and on failure. RGB_565 uses 2 bytes per pixel instead of 4,
        // and images are cached on disk but not in memory.
        iconOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defualt_icon_fullscreen)
            .showImageForEmptyUri(R.drawable.defualt_icon_fullscreen)
            .showImageOnFail(R.drawable.defualt_icon_fullscreen)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .decodingOptions(new BitmapFactory.Options())
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();
        imageWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives 1080 / 1.9 = 568.4, truncated to 568.
        imageHeight = (int) (imageWidth / 1.9);
        rootView = inflate(context, R.layout.ad_fullscreen_card_layout, this);

        titleView = (TextView) rootView.findViewById(R.id.ad_title);
        descView = (TextView) findViewById(R.id.ad_desc);
        iconView = (ImageView) rootView.findViewById(R.id.ad_icon);
        ctaView = (TextView) rootView.findViewById(R.id.ad_dl);
        coverView = (ImageView) rootView.findViewById(R.id.ad_image);
        imageShadowView = (ImageView) rootView.findViewById(R.id.ad_image_shadow);
        mediaView = (DuMediaView) rootView.findViewById(R.id.du_media_view);

        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        coverView.setLayoutParams(params);
        // The same LayoutParams object is set on all three views, so the cover, shadow and media
        // view share one size.
        imageShadowView.setLayoutParams(params);
        mediaView.setLayoutParams(params);
        inflated = true;

        if (ad != null) {
            // channel types 2 and 10 are Facebook ads
            if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
                // The cover is INVISIBLE rather than GONE, so it keeps its bounds and the
                // AdChoices rules below can still align to ad_image.
                coverView.setVisibility(View.INVISIBLE);
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setDuAdData(ad);
                mediaView.setAutoplay(true);

                rootView.findViewById(R.id.outer_ad_left_logo).setVisibility(View.GONE);
                rootView.findViewById(R.id.outer_ad_facebook_left_logo).setVisibility(View.VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ad_image);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_image);

                FrameLayout adChoiceLayout = new FrameLayout(context);
                adChoiceLayout.setLayoutParams(layoutParams);
                adChoiceLayout.addView(adChoicesView);

                RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.ad_container);
                container.addView(adChoiceLayout);
            }
        }
    }

    @Override
    protected void onCardClick(View view) {

    }

    @Override
    protected void bindData() {
        initViews();
        titleView.setText(nativeAd.getAdTitle());
        ctaView.setText(nativeAd.getAdCallToAction());
        descView.setText(nativeAd.getAdBody());
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), coverView, coverOptions);
        // For these channels the shadow copy of the cover is hidden. For other channels the same
        // cover URL is loaded into it as well.
        if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
            imageShadowView.setVisibility(View.INVISIBLE);
        } else {
            imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), imageShadowView, coverOptions);
        }
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    public void reportShow() {
        // When the switch is off, only the listed parts respond to clicks. When it is on, the
        // whole card is registered.
        if (!ADDataPipeMgr.getFullScreenClickSwitch(context)) {
            List<View> clickableViews = new ArrayList<View>();
            // The media view stands in for the cover for the same channel types that initViews
            // switched to it.
            if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
                clickableViews.add(mediaView);
            } else {
                clickableViews.add(coverView);
            }
            clickableViews.add(iconView);
            clickableViews.add(titleView);
            clickableViews.add(descView);
            clickableViews.add(ctaView);
            ad.registerViewForInteraction(this, clickableViews);
        } else {
            ad.registerViewForInteraction(this);
        }
        // The impression is tracked after the views are registered.
        trackShow();
    }
}
