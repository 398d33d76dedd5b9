/*
 * Builds the notification ad card. The constructor stores the ad and calls bindData, which runs
 * initViews once, then fills the title, call-to-action and body text and starts the cover and icon
 * image loads. initViews inflates the layout and sizes the cover and media view to the screen
 * width less a margin and padding on both sides, at 1.9:1. For channel types 2 and 10 the media
 * view replaces the cover, the Facebook logo is shown and an AdChoices badge is added at the right
 * of the container. reportShow registers clickable views and then tracks the impression.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.duapps.ad.DuMediaView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom appearance of Notification Ad
 */
public class ADNotificationCardView extends BaseCardView {
    private NativeAd nativeAd;
    private int imageHeight;
    private int imageWidth;

    private View rootView;
    private DuMediaView mediaView;

    public ADNotificationCardView(Context application, NativeAd nativeAd) {
        super(application, nativeAd);
        this.nativeAd = nativeAd;
        bindData();
    }

    @Override
    protected void initViews() {
        if (inflated) {
            return;
        }

        // The notification default icon shows while loading, for an empty URL and on failure.
        // Images decode as RGB_565 and are cached on disk only.
        iconOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defualt_notification_icon)
            .showImageForEmptyUri(R.drawable.defualt_notification_icon)
            .showImageOnFail(R.drawable.defualt_notification_icon)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .decodingOptions(new BitmapFactory.Options())
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();
        // The side margin comes from notification_card_magin_boundry and the padding from
        // exit_card_padding. For example, 1080 px with a 24 px margin and 8 px padding gives 1080
        // - 48 - 16 = 1016, and a height of 1016 / 1.9 = 534.7, truncated to 534.
        imageWidth = context.getResources().getDisplayMetrics().widthPixels - 2 * context.getResources().getDimensionPixelSize(R.dimen.notification_card_magin_boundry) - 2 * context.getResources().getDimensionPixelSize(R.dimen.exit_card_padding);
        imageHeight = (int) (imageWidth / 1.9);

        rootView = inflate(context, R.layout.ad_notification_card_layout, this);

        mediaView = (DuMediaView)rootView.findViewById(R.id.du_media_view);
        titleView = (TextView) rootView.findViewById(R.id.ad_title);
        descView = (TextView) findViewById(R.id.ad_desc);
        iconView = (ImageView) rootView.findViewById(R.id.ad_icon);
        ctaView = (TextView) rootView.findViewById(R.id.ad_dl);
        coverView = (ImageView) rootView.findViewById(R.id.ad_image);

        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        coverView.setLayoutParams(params);
        // One LayoutParams object is shared, so the media view matches the cover size.
        mediaView.setLayoutParams(params);
        inflated = true;

        if (ad != null) {
            // channel types 2 and 10 are Facebook ads
            if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
                // INVISIBLE keeps the cover's space in the layout while the media view shows in
                // its place.
                coverView.setVisibility(View.INVISIBLE);
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setDuAdData(ad);
                mediaView.setAutoplay(true);

                FrameLayout container = (FrameLayout) rootView.findViewById(R.id.ad_container);

                rootView.findViewById(R.id.outer_ad_left_logo).setVisibility(View.GONE);
                rootView.findViewById(R.id.outer_ad_facebook_left_logo).setVisibility(View.VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The AdChoices frame is pushed to the right edge of the FrameLayout container.
                layoutParams.gravity = Gravity.RIGHT;

                FrameLayout adChoiceLayout = new FrameLayout(context);
                adChoiceLayout.setLayoutParams(layoutParams);
                adChoiceLayout.addView(adChoicesView);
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
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    public void reportShow() {
        // Facebook-sourced ads expose only the media view, icon and call-to-action for clicks. Any
        // other source registers the whole card.
        if (TextUtils.equals(getSourceType(), "facebook1") || TextUtils.equals(getSourceType(), "facebook")) {
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(mediaView);
            clickableViews.add(iconView);
            clickableViews.add(ctaView);
            ad.registerViewForInteraction(this, clickableViews);
        } else {
            ad.registerViewForInteraction(this);
        }
        // The impression is tracked once the views are registered.
        trackShow();
    }
}
