/*
 * Builds the interstitial ad card with a close button. The constructor calls bindData, which runs
 * initViews once to inflate the layout and size the cover and media view to the screen width at
 * 1.9:1. bindData then fills the text from the base class ad and loads the cover and icon images;
 * the card type INTERSTITIAL is set only after that. For channel types 2 and 10 the media view
 * replaces the cover, the rectangular label replaces the triangular one and an AdChoices badge is
 * placed under it. reportShow registers clickable views and tracks the impression, and
 * setCloseViewOnClickListener attaches the close action.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.base.ADCardController;
import com.duapps.ad.DuMediaView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom appearance of Interstitial Ad
 */
public class ADInterstitialCardView extends BaseCardView {
    private int imageHeight;
    private int imageWidth;
    private ImageView closeView;
    private DuMediaView mediaView;
    private View rootView;

    public ADInterstitialCardView(Context context, NativeAd ad) {
        super(context, ad);
        bindData();
        // This is assigned after bindData, so initViews and bindData run before cardType holds
        // INTERSTITIAL.
        cardType = ADCardController.ADCardType.INTERSTITIAL;
    }

    @Override
    protected void initViews() {
        if (inflated) {
            return;
        }

        // The full-screen default icon covers loading, empty and failed URLs. RGB_565 halves
        // bitmap memory compared with ARGB_8888, and only the disk cache is used.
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
        // For example, 720 px gives 720 / 1.9 = 378.9, truncated to 378.
        imageHeight = (int) (imageWidth / 1.9);

        rootView = inflate(context, R.layout.ad_interstitial_card_layout, this);

        titleView = (TextView) rootView.findViewById(R.id.ad_title);
        descView = (TextView) findViewById(R.id.ad_desc);
        iconView = (ImageView) rootView.findViewById(R.id.ad_icon);
        ctaView = (TextView) rootView.findViewById(R.id.ad_dl);
        closeView = (ImageView) rootView.findViewById(R.id.ad_close);
        mediaView = (DuMediaView) rootView.findViewById(R.id.du_media_view);
        coverView = (ImageView) rootView.findViewById(R.id.ad_image);

        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        coverView.setLayoutParams(params);
        // The cover and media view share one LayoutParams object and so one size.
        mediaView.setLayoutParams(params);

        // channel types 2 and 10 are Facebook ads
        if (ad != null && (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10)) {
            coverView.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(ad);
            mediaView.setAutoplay(true);

            rootView.findViewById(R.id.ad_label_triangle).setVisibility(View.GONE);
            rootView.findViewById(R.id.ad_label_rect).setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The AdChoices frame sits at the container's left edge just below the rectangular
            // label, with a top margin from facebook_ad_choice_margin_top.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ad_label_rect);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.facebook_ad_choice_margin_top), 0, 0);

            FrameLayout adChoiceLayout = new FrameLayout(context);
            adChoiceLayout.setLayoutParams(layoutParams);
            adChoiceLayout.addView(adChoicesView);

            RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.ad_container);
            container.addView(adChoiceLayout);
        }

        // The flag is set last, after the layout and any AdChoices badge are in place.
        inflated = true;
    }

    @Override
    protected void onCardClick(View view) {

    }

    @Override
    protected void bindData() {
        initViews();
        titleView.setText(ad.getAdTitle());
        ctaView.setText(ad.getAdCallToAction());
        descView.setText(ad.getAdBody());
        imageLoader.displayImage(ad.getAdCoverImageUrl(), coverView, coverOptions);
        imageLoader.displayImage(ad.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void reportShow() {
        // This test uses the source type string, not the channel type used in initViews. For a
        // Facebook source only the media view, icon and call-to-action take clicks; otherwise the
        // whole card does.
        if (TextUtils.equals(getSourceType(), "facebook1") || TextUtils.equals(getSourceType(), "facebook")) {
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(mediaView);
            clickableViews.add(iconView);
            clickableViews.add(ctaView);
            ad.registerViewForInteraction(this, clickableViews);
        } else {
            ad.registerViewForInteraction(this);
        }
        trackShow();
    }

    public void setCloseViewOnClickListener(OnClickListener clickListener) {
        // closeView is null until initViews has run, or if the layout has no ad_close view; in
        // either case the listener is dropped.
        if (closeView != null) {
            closeView.setOnClickListener(clickListener);
        }
    }
}
