/*
 * Shows one native ad as a full-screen splash card. The constructor stores the ad and calls
 * bindData, which runs initViews to inflate the layout once and then sets the title, body and
 * call-to-action text and starts loading the cover and icon images. When the inherited ad has
 * channel type 2 or 10, an autoplaying DuMediaView takes the cover's place and an AdChoicesView is
 * added to the container. reportShow registers click targets with the ad and then calls trackShow.
 * setCloseViewOnClickListener wires the close icon once the views exist.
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

public class ADSplashFullScreenCardView extends BaseCardView{

    private NativeAd nativeAd;

    private View inflatedView;

    private int imageWidth;

    private int imageHeight;
    private DuMediaView mediaView;

    private ImageView closeButton;

    public ADSplashFullScreenCardView(Context context, NativeAd nativeAd){
        super(context, nativeAd);
        // Stored before bindData runs, because bindData reads its title, body, call-to-action and
        // image URLs.
        this.nativeAd = nativeAd;
        // bindData runs before cardType is set, so anything reached from bindData or initViews
        // sees cardType as it was before this constructor.
        bindData();
        cardType = ADCardController.ADCardType.SPLASHFULLSCREEN;
    }

    @Override
    protected void initViews() {
        // The inflated flag makes a second call a no-op, so the layout and the AdChoicesView are
        // never added twice.
        if (!inflated) {
            // The icon shows the same drawable while loading, for an empty URL and on failure. It
            // decodes as RGB_565 at two bytes per pixel and is cached on disk but not in memory.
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
            // Height keeps a 1.9:1 ratio and is truncated; a 1080 pixel wide screen gives 1080 /
            // 1.9 = 568.4, so 568.
            imageHeight = (int) (imageWidth/1.9);
            inflatedView = inflate(context, R.layout.ad_splash_fullscreen_card_layout, this);
            titleView = (TextView)inflatedView.findViewById(R.id.ad_title);
            // inflate attaches the layout to this card and returns it, so a lookup here or through
            // inflatedView searches the same tree.
            descView = (TextView)findViewById(R.id.ad_desc);

            iconView = (ImageView)inflatedView.findViewById(R.id.ad_icon);
            ctaView = (TextView)inflatedView.findViewById(R.id.ad_dl);
            closeButton = (ImageView)inflatedView.findViewById(R.id.ad_close);
            mediaView = (DuMediaView)inflatedView.findViewById(R.id.du_media_view);
            coverView = (ImageView) inflatedView.findViewById(R.id.ad_image);
            ViewGroup.LayoutParams para = coverView.getLayoutParams();
            para.width = imageWidth;
            para.height = imageHeight;
            coverView.setLayoutParams(para);
            // Both views receive the same LayoutParams object, so the media view takes the cover's
            // computed width and height.
            mediaView.setLayoutParams(para);
            inflated = true;
            // Channel types 2 and 10 take the media-view path, and getRealData must then hold a
            // Facebook NativeAd for the cast below.
            if (ad != null && (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10)) {
                //facebook广告逻辑
                coverView.setVisibility(INVISIBLE);
                mediaView.setVisibility(VISIBLE);
                mediaView.setDuAdData(ad);
                mediaView.setAutoplay(true);
                inflatedView.findViewById(R.id.splash_ad_left_logo).setVisibility(GONE);
                inflatedView.findViewById(R.id.splash_ad_facebook_left_logo).setVisibility(VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(context,(com.facebook.ads.NativeAd)ad.getRealData(), true);
                // The AdChoices frame is pinned to the container's left edge, under the alternate
                // logo, with a top margin read from resources.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.BELOW,R.id.splash_ad_facebook_left_logo);
                layoutParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.facebook_ad_choice_margin_top),0,0);
                FrameLayout adFrameLayout = new FrameLayout(context);
                adFrameLayout.setLayoutParams(layoutParams);
                adFrameLayout.addView(adChoicesView);
                ((RelativeLayout)inflatedView.findViewById(R.id.ad_container)).addView(adFrameLayout);
            }
        }
    }

    @Override
    protected void onCardClick(View contentView) {

    }

    @Override
    protected void bindData() {
        // initViews must run first so that the title, description, button and image views exist
        // before text and images are set on them.
        initViews();
        titleView.setText(nativeAd.getAdTitle());
        ctaView.setText(nativeAd.getAdCallToAction());
        descView.setText(nativeAd.getAdBody());
        // The cover uses coverOptions from the base class, while the icon uses the iconOptions
        // built in initViews.
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), coverView, coverOptions);
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    public void destroy(){
        super.destroy();
    }

    @Override
    public void reportShow() {
        // This branch goes by the source type string, while initViews goes by the channel number.
        if (TextUtils.equals(getSourceType(), "facebook1") || TextUtils.equals(getSourceType(), "facebook")) {
            //facebook广告
            List<View> clickViews = new ArrayList<View>();
            // Only the media view, icon and call-to-action button become click targets; other
            // sources register the whole card.
            clickViews.add(mediaView);
            clickViews.add(iconView);
            clickViews.add(ctaView);
            ad.registerViewForInteraction(this,clickViews);
        } else {
            ad.registerViewForInteraction(this);
        }
        // The impression is tracked only after the views are registered.
        super.trackShow();
    }

    public void setCloseViewOnClickListener(OnClickListener onClickListener) {
        // closeButton is only set by initViews, so the null check covers calls made before
        // inflation.
        if (closeButton != null) {
            closeButton.setOnClickListener(onClickListener);
        }
    }
}
